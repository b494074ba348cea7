/*
 * Asks for zone toll prices between two points by POSTing their coordinates through
 * ZoneTollApiClient to "customerzonetollprices/". The constructor fixes the four coordinates in
 * params. A JSON object reply goes to onObjectLoaded and a JSON object error body to
 * onObjectUpdated, each before the super call.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneTollPriceRequest {

    private JsonObjectListener listener;
    private String token;
    private com.loopj.android.http.RequestParams params;

    public ZoneTollPriceRequest(JsonObjectListener listener, String token, Double fromLatitude, Double fromLongitude, Double toLatitude, Double toLongitude) {
        this.listener = listener;
        this.token = token;

        // Only the constructor fills params, so each instance always asks about the same pair of
        // points.
        params = new com.loopj.android.http.RequestParams();
        params.put("from_lat", fromLatitude);
        params.put("from_lon", fromLongitude);
        params.put("to_lat", toLatitude);
        params.put("to_lon", toLongitude);
    }

    public void fetchZoneTollPrices() throws JSONException {

        ZoneTollApiClient.post("customerzonetollprices/", token, params, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the JSONObject success and failure overloads are overridden, so replies
                // parsed as arrays or text get the default handling and no listener call.
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
