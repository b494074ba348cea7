/*
 * Callback pair for a JSON array together with its HTTP response headers, split into a loaded
 * event and an updated event.
 */
package com.qualavex.hhpartner.g;

import org.json.JSONArray;

import cz.msebera.android.httpclient.Header;

public interface JsonArrayListener
{
	public void onArrayLoaded(JSONArray json, Header[] headers);
	public void onArrayUpdated(JSONArray json, Header[] headers);
}
