/*
 * Fetches application version data and reports the JSON object to a JsonObjectListener: a success
 * goes to onObjectLoaded and a JSON failure body to onObjectUpdated. In both handlers the listener
 * is called before the handler's super method.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class ApplicationVersionLoader {

    private String authToken;
    private JsonObjectListener listener;

    public ApplicationVersionLoader(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    public void loadApplicationVersions() throws JSONException {

        // The package segment is fixed in the path, so every instance asks for the same resource
        // and only the token differs. JwtGetHelper prefixes the path with its base URL and sets
        // the JWT header.
        JwtGetHelper.get("applicationversions/com.qualavex.hhpartner/", authToken, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                listener.onObjectUpdated(object);
                super.onFailure(statusCode, headers, error, object);
            }
        });
    }
}
