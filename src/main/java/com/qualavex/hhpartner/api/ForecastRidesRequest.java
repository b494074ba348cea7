package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import c.a.a.a.e_2;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class ForecastRidesRequest {

    private JsonObjectListener callback;

    private String token;

    public ForecastRidesRequest(JsonObjectListener callback, String token) {

        this.callback = callback;

        this.token = token;

    }

    /**
     * Takes no parameters. Success reaches onObjectLoaded after the base handler, and failure
     * passes its error body to onObjectUpdated.
     */
    public void loadForecastRides() throws JSONException {

        JwtForecastClient.get("forecastrides/", this.token, null, new b.c.a.a.k() {

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject response) {

                super.a(statusCode, headers, response);

                callback.onObjectLoaded(response);

            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {

                super.a(statusCode, headers, throwable, errorResponse);

                callback.onObjectUpdated(errorResponse);
            }
        });
    }
}
