package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import b.c.a.a.k;
import b.c.a.a.s;
import c.a.a.a.e_2;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Sends a new password for one driver to "drivers/{id}/" through PutApiClient.put.
 */
public class DriverPasswordUpdater {

    private int driverId;
    private s requestParams;
    private String authToken;
    private JsonObjectListener listener;

    public DriverPasswordUpdater(JsonObjectListener listener, int driverId,
								 String updatedPassword, String authToken) {
        this.listener = listener;
        this.authToken = authToken;

        this.requestParams = new s();
        // The password is the only parameter sent, so no other driver field is included.
        this.requestParams.a("password", updatedPassword);
        this.driverId = driverId;
    }

    public void updatePassword() throws JSONException {

        PutApiClient.put("drivers/" + driverId + "/", authToken, requestParams, new k() {

            // Success reports to onObjectLoaded and failure to onObjectUpdated, each after the
            // superclass.
            @Override
            public void a(int statusCode, e_2[] headers, JSONObject object) {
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
