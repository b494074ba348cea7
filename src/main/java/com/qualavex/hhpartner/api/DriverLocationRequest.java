/*
 * Sends one driver's position with a PUT through PutApiClient to "driverlocations/<id>/". The
 * constructor copies the driver's id and coordinates into params and keeps the DriverLocation so
 * the id can be read again for the path. Each handler runs its super method first, then passes a
 * JSON object reply to onObjectLoaded or a JSON object error body to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import app.booking.DriverLocation;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationRequest {

    private JsonObjectListener listener;
    private String token;
    private DriverLocation driver;
    private RequestParams params;

    public DriverLocationRequest(JsonObjectListener listener, DriverLocation targetDriver, String token) {
        this.listener = listener;
        this.token = token;

        params = new RequestParams();
        driver = targetDriver;
        params.put("driver", driver.getId());
        // Longitude and latitude are read once here, so later changes on the DriverLocation do not
        // reach params.
        params.put("longitude", Double.valueOf(driver.getLongitude()));
        params.put("latitude", Double.valueOf(driver.getLatitude()));
    }

    public void updateDriverLocation() throws JSONException {
        // The path id is read from the driver at call time, while the body id was fixed in the
        // constructor, so the two match only while the driver's id stays the same.
        PutApiClient.put("driverlocations/" + this.driver.getId() + "/", this.token, params, new JsonHttpResponseHandler() {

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
