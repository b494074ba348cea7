package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingsRequest
{
    private JsonObjectListener listener;
    private String token;
    private int bookingId;

    public BookingsRequest(JsonObjectListener listener, String token, int bookingId)
    {
        this.listener = listener;
        this.token = token;
        this.bookingId = bookingId;
    }

    /**
     * bookingId 15 gives the path "basebookings/15/", appended to the v1 base.
     */
    public void fetchBookings() throws JSONException
    {
        AuthBookingApi.sendAuthorized(
                "basebookings/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new b.c.a.a.k()
                {
                    // super.a runs first, then the listener. Failures go to onObjectUpdated, with
                    // the error body.
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        super.a(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        super.a(statusCode, headers, throwable, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }
}
