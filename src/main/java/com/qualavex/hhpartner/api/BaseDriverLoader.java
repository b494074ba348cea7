package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import b.c.a.a.k;
import c.a.a.a.e_2;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches one base driver record. For example, driverId 4 requests "basedrivers/4/".
 */
public class BaseDriverLoader {

    private int driverId;
    private String authToken;
    private JsonObjectListener listener;

    public BaseDriverLoader(JsonObjectListener listener, String authToken, int driverId) {
        this.listener = listener;
        this.driverId = driverId;
        this.authToken = authToken;
    }

    public void loadBaseDrivers() throws JSONException {

        JwtGetHelperAlt.get("basedrivers/" + driverId + "/", authToken, null, new k() {

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject object) {
                // The superclass runs first, then the listener. Failures go to onObjectUpdated
                // with the error body unchanged.
                super.a(statusCode, headers, object);
                listener.onObjectLoaded(object);
            }

            @Override
            public void a(int statusCode, e_2[] headers, Throwable error, JSONObject object) {
                super.a(statusCode, headers, error, object);
                listener.onObjectUpdated(object);
            }
        });
    }
}
