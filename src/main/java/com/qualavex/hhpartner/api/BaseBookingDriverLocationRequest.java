/*
 * Posts one driver position for a booking to "basebookingdriverlocations/" through JwtPostClient,
 * sending the form fields booking, latitude and longitude. The reply goes to the callback through
 * ListenerResponseHandler.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class BaseBookingDriverLocationRequest {

    private JsonObjectListener callback;

    private com.loopj.android.http.RequestParams params;

    private String token;

    /**
     * Parameters are fixed at construction, so each instance posts one location.
     */
    public BaseBookingDriverLocationRequest (JsonObjectListener callback, String token, int bookingId,
                                             double latitude, double longitude)  {

        this.callback = callback;

        this.token = token;

        this.params = new com.loopj.android.http.RequestParams();

        this.params.put("booking", bookingId);

        this.params.put("latitude", latitude);

        this.params.put("longitude", longitude);

    }

    public void postDriverLocations() throws JSONException {

        // Calling this again resends the same stored values, because params is never rebuilt.
        JwtPostClient.post("basebookingdriverlocations/", token, this.params,

                new ListenerResponseHandler(callback));

    }

}
