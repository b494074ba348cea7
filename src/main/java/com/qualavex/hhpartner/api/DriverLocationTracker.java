/*
 * Looks up driver location data for a map point through JwtHandleClient and returns the
 * RequestHandle, so the caller can track or cancel the request. setLocation must run before
 * loadDriverLocation, because the path is built from the stored LatLng, and each call uses
 * whatever point was set last.
 */
package com.qualavex.hhpartner.api;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class DriverLocationTracker {

    private JsonObjectListener callback;

    private String token;

    /**
     * Null until setLocation is called. Until then, loadDriverLocation throws NullPointerException
     * when it reads latitude.
     */
    private LatLng location;

    public DriverLocationTracker(JsonObjectListener callback, String token) {

        this.callback = callback;

        this.token = token;

    }

    public void setLocation(LatLng location) {

        this.location = location;
    }

    public com.loopj.android.http.RequestHandle loadDriverLocation() throws JSONException {

        // Both coordinates enter the path as Java double text. For example, latitude 1.5 and
        // longitude -2.0 give driverlocation/1.5/-2.0/.
        return JwtHandleClient.getHandle("driverlocation/" + this.location.latitude + "/" + this.location.longitude
                + "/", this.token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                callback.onObjectLoaded(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                super.onFailure(statusCode, headers, throwable, response);

                // response is null when the error body is not JSON.
                callback.onObjectUpdated(response);

            }
        });
    }
}
