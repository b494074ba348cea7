/*
 * Fetches one booking by id through AuthBookingApi.sendAuthorized. It passes the stored token, no
 * request parameters, and the listener wrapped in ListenerResponseHandler.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;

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
                new ListenerResponseHandler(listener)
        );
    }
}
