/*
 * Loads one base driver record by id through JwtGetHelperAlt and passes the result to a
 * JsonObjectListener. A success object goes to onObjectLoaded and a JSON failure body to
 * onObjectUpdated, each after the handler's super call. An instance holds only the listener, token
 * and id, so loadBaseDrivers can be called again to repeat the same request.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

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

        // For driverId 7 the relative path is basedrivers/7/, which JwtGetHelperAlt appends to
        // ApiKeys.webServiceUrl plus v1/.
        JwtGetHelperAlt.get("basedrivers/" + driverId + "/", authToken, null, new JsonHttpResponseHandler() {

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
