package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import b.c.a.a.k;
import c.a.a.a.e_2;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches the version records for the package name fixed in the path.
 */
public class ApplicationVersionLoader {

    private String authToken;
    private JsonObjectListener listener;

    public ApplicationVersionLoader(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    public void loadApplicationVersions() throws JSONException {

        // The package name is literal text in the path and is not read from the app at runtime.
        JwtGetHelper.get("applicationversions/com.qualavex.hhpartner/", authToken, null, new k() {

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                super.a(statusCode, headers, object);
            }

            // Failure passes the error body, possibly null, to onObjectUpdated.
            @Override
            public void a(int statusCode, e_2[] headers, Throwable error, JSONObject object) {
                listener.onObjectUpdated(object);
                super.a(statusCode, headers, error, object);
            }
        });
    }
}
