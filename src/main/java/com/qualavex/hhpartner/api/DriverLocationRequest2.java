package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import c.a.a.a.e_2;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class DriverLocationRequest2 {

    private JsonObjectListener callback;

    private b.c.a.a.s params;

    private String token;

    /**
     * Parameters are fixed at construction, so each instance posts one location. Latitude and
     * longitude are sent as given, with no range check.
     */
    public DriverLocationRequest2 (JsonObjectListener callback, String token, int bookingId,
                                   double latitude, double longitude)  {

        this.callback = callback;

        this.token = token;

        this.params = new b.c.a.a.s();

        this.params.a("booking", bookingId);

        this.params.a("latitude", latitude);

        this.params.a("longitude", longitude);

    }

    /**
     * The plain-text failure override only defers to the base handler and does not call the
     * listener itself.
     */
    public void postDriverLocations() throws JSONException {

        JwtPostClient.post("bookingdriverlocations/", token, this.params,

                new b.c.a.a.k() {

                    @Override
                    public void a(int statusCode, e_2[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject response) {

                        callback.onObjectUpdated(response);

                        super.a(statusCode, headers, throwable, response);

                    }

                    @Override
                    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {

                        super.a(statusCode, headers, responseString, throwable);

                    }
                });

    }

}
