/*
 * Reports one position for a booking by POSTing the booking id, latitude and longitude through
 * BookingDriverLocationsApiClient. The constructor fixes the params once, so every call to
 * postDriverLocations on an instance resends the same point. A JSON object reply goes to
 * onObjectLoaded and a JSON object error body goes to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDriverLocationsRequest {

    private JsonObjectListener listener;
    private String token;
    private com.loopj.android.http.RequestParams params;

    public BookingDriverLocationsRequest(JsonObjectListener listener, String token, int bookingId, double latitude, double longitude) {
        this.listener = listener;
        this.token = token;

        params = new RequestParams();
        params.put("booking", bookingId);
        // RequestParams has no double overload, so each coordinate is boxed and goes in through
        // the Object form.
        params.put("latitude", Double.valueOf(latitude));
        params.put("longitude", Double.valueOf(longitude));
    }

    public void postDriverLocations() throws JSONException {

        BookingDriverLocationsApiClient.post("baseaccountbookingdriverlocations/", token, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Failures whose body is not a JSON object end here and get only the default handling,
            // so the listener gets no callback for them.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
