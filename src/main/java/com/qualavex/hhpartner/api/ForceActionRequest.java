/*
 * Reads and posts force-action settings for one driver through JwtRequestClient, and reports each
 * JSON reply to a JsonObjectListener: onObjectLoaded on success, onObjectUpdated on failure. The
 * three-argument constructor leaves params null, which suits getForceActionDrivers. The
 * four-argument constructor adds force_dropoff_amount for postForceActionDrivers. Both methods use
 * the path forceactiondrivers/<driverId>/ and differ only in the HTTP method and the body.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class ForceActionRequest {

    private JsonObjectListener callback;

    private String token;

    private int driverId;

    /**
     * Only the four-argument constructor sets this. After the three-argument one,
     * postForceActionDrivers passes null params.
     */
    private com.loopj.android.http.RequestParams params;

    public ForceActionRequest(JsonObjectListener callback, String token, int driverId) {

        this.callback = callback;

        this.driverId = driverId;

        this.token = token;
    }

    public void postForceActionDrivers() throws JSONException {

        // For example, driverId 4 posts to forceactiondrivers/4/.
        JwtRequestClient.post("forceactiondrivers/" + driverId + "/", token, this.params,
                new com.loopj.android.http.JsonHttpResponseHandler() {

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

    public void getForceActionDrivers() throws JSONException {

        // Same path as the post, with no params.
        JwtRequestClient.get("forceactiondrivers/" + driverId + "/", token, null,
                new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        super.onSuccess(statusCode, headers, response);

                        callback.onObjectLoaded(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                        super.onFailure(statusCode, headers, throwable, response);

                        callback.onObjectUpdated(response);

                    }
                });
    }

    public ForceActionRequest(JsonObjectListener callback, String token, int driverId, int dropoffAmount) {

        this.callback = callback;

        this.driverId = driverId;

        this.token = token;

        this.params = new com.loopj.android.http.RequestParams();

        // Sent as a form field. For example, dropoffAmount 3 puts force_dropoff_amount=3 in the
        // post body.
        this.params.put("force_dropoff_amount", dropoffAmount);

    }

}
