package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import b.c.a.a.k;
import c.a.a.a.e_2;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches the queue zone list through JwtGetHelperSecond.
 */
public class QueueZoneLoader {

    private String authToken;
    private JsonObjectListener listener;

    public QueueZoneLoader(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    public void loadQueueZones() throws JSONException {

        JwtGetHelperSecond.get("queuezones/", authToken, null, new k() {

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject object) {
                // The superclass runs first, then the listener. Failures go to onObjectUpdated
                // with the error body, which may be null.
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
