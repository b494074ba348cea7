/*
 * Sends a new password for one driver to drivers/{driverId}/ through PutApiClient.put, as a form
 * field named password. A parsed success object goes to onObjectLoaded and a JSON failure body to
 * onObjectUpdated. The password is fixed in requestParams when the object is built, so each new
 * password needs a new instance.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class DriverPasswordUpdater {

    private int driverId;
    private RequestParams requestParams;
    private String authToken;
    private JsonObjectListener listener;

    public DriverPasswordUpdater(JsonObjectListener listener, int driverId,
								 String updatedPassword, String authToken) {
        this.listener = listener;
        this.authToken = authToken;

        this.requestParams = new RequestParams();
        // The password is stored as given, with no check or trimming here.
        this.requestParams.put("password", updatedPassword);
        this.driverId = driverId;
    }

    public void updatePassword() throws JSONException {

        // For driverId 3 the path is drivers/3/.
        PutApiClient.put("drivers/" + driverId + "/", authToken, requestParams, new JsonHttpResponseHandler() {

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
