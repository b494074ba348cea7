package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches one driver's current status and hands the result to the listener.
 */
public class CurrentDriverStatusLoader {

    private int driverId;
    private String authToken;
    private JsonObjectListener listener;

    public CurrentDriverStatusLoader(JsonObjectListener listener, int driverId, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
        this.driverId = driverId;
    }

    public void loadStatus() throws JSONException {

        // The path keeps its trailing slash. For example, driverId 7 gives
        // "currentdriverstatuses/7/".
        JwtBookingClient.get("currentdriverstatuses/" + driverId + "/", authToken, null, new JsonHttpResponseHandler() {

            // The superclass runs first, then onObjectLoaded receives the parsed object.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                listener.onObjectLoaded(object);
            }

            // Failure goes to onObjectUpdated with the error body as it came, null included.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                super.onFailure(statusCode, headers, error, object);
                listener.onObjectUpdated(object);
            }
        });
    }
}
