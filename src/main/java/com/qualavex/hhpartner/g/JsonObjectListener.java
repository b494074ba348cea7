/*
 * Callback pair that delivers a JSON object, with separate events for a load and for an update.
 */
package com.qualavex.hhpartner.g;

import org.json.JSONObject;

public interface JsonObjectListener
{
	public void onObjectLoaded(JSONObject json);
	public void onObjectUpdated(JSONObject json);
}
