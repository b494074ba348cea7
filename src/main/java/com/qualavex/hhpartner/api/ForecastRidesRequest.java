/*
 * Fetches forecastrides/ through JwtForecastClient with no query params and passes the JSON object
 * reply to a JsonObjectListener: onObjectLoaded on success, onObjectUpdated on failure.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class ForecastRidesRequest {

    private JsonObjectListener callback;

    private String token;

    public ForecastRidesRequest(JsonObjectListener callback, String token) {

        this.callback = callback;

        this.token = token;

    }

    public void loadForecastRides() throws JSONException {

        JwtForecastClient.get("forecastrides/", this.token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                callback.onObjectLoaded(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                // errorResponse is null when the failure body is not JSON, so the listener must
                // handle null.
                callback.onObjectUpdated(errorResponse);
            }
        });
    }
}
