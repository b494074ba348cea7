package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingClient
{
    private JsonObjectListener listener;
    private String token;
    private int bookingId;

    public BookingClient(JsonObjectListener listener, String token, int bookingId)
    {
        this.listener = listener;
        this.token = token;
        this.bookingId = bookingId;
    }

    /**
     * bookingId 15 gives the path "bookings/15/", appended to the v1 base.
     */
    public void fetchBooking() throws JSONException
    {
        AuthBookingApi.sendAuthorized(
                "bookings/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        super.onFailure(statusCode, headers, throwable, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }
}
