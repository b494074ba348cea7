/*
 * Fetches zone boundaries from the fixed absolute address ApiKeys.zoneBoundariesUrl through
 * PublicApi, so no Authorization header is attached. It forwards a JSON-object reply to
 * onObjectLoaded or a JSON-object error to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneBoundariesRequest
{
    private JsonObjectListener listener;
    private String token;

    public ZoneBoundariesRequest(JsonObjectListener listener, String token)
    {
        this.listener = listener;
        this.token = token;
    }

    public void fetchZones() throws JSONException
    {
        // The URL is not joined to the v1 base, and PublicApi uses it exactly as given.
        PublicApi.requestPublic(
                ApiKeys.zoneBoundariesUrl,
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Here super.onSuccess runs first, and the listener is called after it.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    // When the failure has no body, response is null and so is the value passed to
                    // the listener.
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable t, JSONObject response)
                    {
                        super.onFailure(statusCode, headers, t, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }
}
