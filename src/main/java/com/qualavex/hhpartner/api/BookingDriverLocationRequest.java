/*
 * Fetches the recorded driver locations for one booking through JwtFetchClient and passes the JSON
 * object reply to a JsonObjectListener: onObjectLoaded on success, onObjectUpdated on failure.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class BookingDriverLocationRequest {

    private int bookingId;
    private JsonObjectListener callback;
    private String token;

    public BookingDriverLocationRequest(JsonObjectListener callback, int bookingId, String token) {

    this.bookingId = bookingId;
    this.callback = callback;
    this.token = token;

}

    public void loadBookingDriverLocations() throws JSONException {

        // params is null, so the query is written straight into the path. For bookingId 7 this
        // requests basebookingdriverlocationlist/7/?limit=1000.
        JwtFetchClient.get("basebookingdriverlocationlist/" + bookingId + "/?limit=1000", this.token,
                null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                callback.onObjectLoaded(response);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                // response is null when the error body is not JSON.
                callback.onObjectUpdated(response);

                super.onFailure(statusCode, headers, throwable, response);

            }
        });

    }

}
