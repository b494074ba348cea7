package com.qualavex.hhpartner.g;

import org.json.JSONArray;

import c.a.a.a.e_2;

/**
 * Separate callbacks distinguish the first load from later updates.
 */
public interface JsonArrayListener
{
	public void onArrayLoaded(JSONArray json, e_2[] error);
	public void onArrayUpdated(JSONArray json, e_2[] error);
}
