/*
 * Keeps the driver id as text and uses it unchanged in both the path and the driver parameter. The
 * id and status number are fixed at construction, so every updateDriverStatus call resends the
 * same values.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;

import com.loopj.android.http.RequestParams;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Sends a new status for one driver to "driverstatuses/{id}/" through PutOnlyApiClient.put.
 */
public class DriverStatusClient {

    private String driverId;
    private RequestParams requestParams;
    private String authToken;
    private JsonObjectListener listener;

    public DriverStatusClient(JsonObjectListener listener, String authToken, String driverId,
                              int status) {
        this.listener = listener;
        this.authToken = authToken;
        this.driverId = driverId;

        this.requestParams = new RequestParams();
        this.requestParams.put("driver", driverId);
        this.requestParams.put("status", status);
    }

    public void updateDriverStatus() throws JSONException {

        // For driverId "12" the path is "driverstatuses/12/". The reply goes to the listener
        // through ListenerResponseHandler.
        PutOnlyApiClient.put("driverstatuses/" + driverId + "/", authToken, requestParams, new ListenerResponseHandler(listener));
    }
}
