package com.qualavex.hhpartner.api;

import app.booking.Quote;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingPricesRequest2
{
    private int bookingId;
    private String token;
    private JsonObjectListener listener;
    private b.c.a.a.s params;

    /**
     * quote and its summary must be non-null. bookingId stays 0, so fetchPrices on an object built
     * this way requests "bookingprices/0/".
     */
    public BookingPricesRequest2(JsonObjectListener listener, Quote quote, String token)
    {
        this.token = token;
        this.listener = listener;
        this.params = new b.c.a.a.s();
        // The booking id comes from the quote's summary, not from the bookingId field.
        this.params.a("booking", quote.getSummary().getId());
        this.params.a("price", quote.getRate());
        this.params.a("type", quote.getDays());
    }
    
    /**
     * Leaves params null, so updatePrices on an object built this way passes null params.
     */
    public BookingPricesRequest2(JsonObjectListener listener, int bookingId, String token)
    {
        this.bookingId = bookingId;
        this.token = token;
        this.listener = listener;
    }

    /**
     * The path carries no id; the booking is named by the "booking" param.
     */
    public void updatePrices() throws JSONException
    {
        AuthVerbListApi.sendAuthorizedPut(
                "bookingprices/",
                token,
                params,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    // Here super.a runs before onObjectUpdated, while the success handler calls
                    // the listener first.
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        super.a(statusCode, headers, throwable, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }

    public void fetchPrices() throws JSONException
    {
        AuthVerbListApi.sendAuthorized(
                "bookingprices/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }
                }
        );
    }
}
