/*
 * Loads a single driver summary by GETting "driverdriversummary/<driverId>/" through AuthGetApi
 * with the JWT token. It then forwards a JSON-object reply to listener.onObjectLoaded or a
 * JSON-object error to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSummaryRequest
{
    private JsonObjectListener listener;
    private String token;
    /**
     * Printed into the path via String.valueOf, so null gives "driverdriversummary/null/".
     */
    private Integer driverId;

    public DriverSummaryRequest(JsonObjectListener listener, String token, Integer driverId)
    {
        this.listener = listener;
        this.token = token;
        this.driverId = driverId;
    }

    public void fetchDriverSummary() throws JSONException
    {
        // The call returns at once, and the listener is invoked later, when the response arrives.
        AuthGetApi.sendAuthorized(
                "driverdriversummary/" + String.valueOf(driverId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // super.onSuccess/onFailure runs before the listener in both callbacks, the reverse of
                    // BookingDiscountsRequest.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject summary)
                    {
                        super.onSuccess(statusCode, headers, summary);
                        listener.onObjectLoaded(summary);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable t, JSONObject errorResponse)
                    {
                        // On a failure without a body, errorResponse is null and the listener gets
                        // null.
                        super.onFailure(statusCode, headers, t, errorResponse);
                        listener.onObjectUpdated(errorResponse);
                    }
                }
        );
    }

}
