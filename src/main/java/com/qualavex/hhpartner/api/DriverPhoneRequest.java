/*
 * Updates the phone model and app version stored for a driver by sending a PUT with driver,
 * phone_model and app_version params through DriverPhoneInfoApiClient. The params are fixed in the
 * constructor, and the driver id is kept for the path "driverphoneinformation/<id>/". After each
 * super call, a JSON object reply goes to onObjectLoaded and a JSON object error body to
 * onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverPhoneRequest {

    private JsonObjectListener listener;
    private String token;
    private String driverId;
    private com.loopj.android.http.RequestParams params;

    public DriverPhoneRequest(JsonObjectListener listener, String token, String driverId, String phoneModel, String version) {
        this.listener = listener;
        this.token = token;
        this.driverId = driverId;

        params = new RequestParams();
        params.put("driver", driverId);
        params.put("phone_model", phoneModel);
        params.put("app_version", version);
    }

    public void updatePhoneInformation() throws JSONException {
        // driverId is a String and goes into the path unchanged, so "31" gives
        // "driverphoneinformation/31/".
        DriverPhoneInfoApiClient.put("driverphoneinformation/" + this.driverId + "/", this.token, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                listener.onObjectLoaded(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onObjectUpdated(errorResponse);
            }
        });
    }
}
