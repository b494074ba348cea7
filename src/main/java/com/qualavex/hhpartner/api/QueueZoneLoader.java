/*
 * Reports the queue zone response to a JsonObjectListener: onObjectLoaded gets a parsed success
 * object, and onObjectUpdated gets the failure's JSON body, which may be null. The handler's super
 * method runs first in both cases.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches the queue zone list through QueueZoneApiClient.
 */
public class QueueZoneLoader {

    private String authToken;
    private JsonObjectListener listener;

    public QueueZoneLoader(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    public void loadQueueZones() throws JSONException {

        // The path is fixed and params are null, so every call asks for the same resource and only
        // the token varies. If the body is a JSON array rather than an object, neither override
        // here runs.
        QueueZoneApiClient.get("queuezones/", authToken, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                listener.onObjectLoaded(object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                super.onFailure(statusCode, headers, error, object);
                listener.onObjectUpdated(object);
            }
        });
    }
}
