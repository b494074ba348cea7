package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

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

        PutOnlyApiClient.put("driverstatuses/" + driverId + "/", authToken, requestParams, new JsonHttpResponseHandler() {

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
