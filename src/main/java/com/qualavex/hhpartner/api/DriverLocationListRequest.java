/*
 * Loads the location list of one booking with a GET through GetApiClient and passes a JSON object
 * reply to onObjectLoaded. No failure overload is overridden, so errors produce no listener call.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationListRequest {

    private JsonObjectListener listener;
    private int bookingId;
    private String token;

    public DriverLocationListRequest(JsonObjectListener listener, int bookingId, String token) {
        this.bookingId = bookingId;
        this.token = token;
        this.listener = listener;
    }

    public void fetchDriverLocations() throws JSONException {
        // Because params is null, the limit of 1000 travels inside the path string itself, for
        // example "baseaccountbookingdriverlocationlist/4/?limit=1000".
        GetApiClient.get("baseaccountbookingdriverlocationlist/" + this.bookingId + "/?limit=1000", this.token, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
