/*
 * Works on the queue entry of one stored driver id. It sends a GET, POST or PUT through
 * MultiMethodApiClient with the stored token. New entries are posted to the collection path, and
 * the per-driver path is read and updated. Each call wraps the listener in
 * ListenerResponseHandler.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;

import com.loopj.android.http.RequestParams;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Reads, joins and leaves one driver's queue place. Every reply goes to the listener, success to
 * onObjectLoaded and failure to onObjectUpdated.
 */
public class DriverQueueClient {

    private int driverId;
    private String authToken;
    private JsonObjectListener listener;

    public DriverQueueClient(JsonObjectListener listener, int driverId, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
        this.driverId = driverId;
    }

    public void fetchDriverQueues() throws JSONException {

        // For example, driverId 7 gives "driverqueues/7/".
        MultiMethodApiClient.get("driverqueues/" + driverId + "/", authToken, null, new ListenerResponseHandler(listener));
    }

    public void joinDriverQueue() throws JSONException {

        // Posts the driver id to the collection, which puts the driver in the queue.
        RequestParams requestParams = new RequestParams();
        // Only the driver id is sent, with no active flag.
        requestParams.put("driver", driverId);

        MultiMethodApiClient.post("driverqueues/", authToken, requestParams, new ListenerResponseHandler(listener));
    }

    /**
     * Sends a PUT to the driver's own entry with the id and the flag. For driverId 7 and active
     * false, the path is "driverqueues/7/" and the form is driver=7 and active=false.
     */
    public void setDriverActive(boolean active) throws JSONException {

        RequestParams requestParams = new RequestParams();
        requestParams.put("driver", driverId);
        requestParams.put("active", active);

        MultiMethodApiClient.put("driverqueues/" + driverId + "/", authToken, requestParams, new ListenerResponseHandler(listener));
    }
}
