/*
 * Fetches the driver locations for one booking in a single GET, capping the page with
 * "?limit=1000" in the path. A JSON-object reply goes to listener.onObjectLoaded, and failures are
 * not passed on.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationsRequest
{
    /**
     * Appended to the path as its decimal string.
     */
    private int bookingId;
    private String token;
    private JsonObjectListener listener;

    public DriverLocationsRequest(JsonObjectListener listener, int bookingId, String token)
    {
        this.bookingId = bookingId;
        this.listener = listener;
        this.token = token;
    }

    public void fetchDriverLocations() throws JSONException
    {
        // The query string is written into the path because params is null, so bookingId 9 gives
        // "bookingdriverlocationlist/9/?limit=1000".
        AuthQueryApi.sendAuthorized(
                "bookingdriverlocationlist/" + String.valueOf(bookingId) + "/?limit=1000",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Only 2xx JSON-object replies reach the listener.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        // The listener runs before super.onSuccess, so a throwing listener skips the base
                        // handling.
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }
                }
        );
    }
}
