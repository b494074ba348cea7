package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Quote;
import c.a.a.a.e_2;
import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * The Quote constructor prepares params for loadBasePrices. The bookingId constructor, or
 * setBookingId, prepares reloadBasePrices.
 */
public class BasePriceRequest {

    private int bookingId;
    private String token;
    private b.c.a.a.s params;
    private JsonObjectListener callback;

    public BasePriceRequest(JsonObjectListener callback, Quote quote, String token) {

        this.token = token;
        this.callback = callback;

        this.params = new b.c.a.a.s();

        // quote.getSummary() must not return null, or this throws NullPointerException.
        this.params.a("booking", quote.getSummary().getId());
        this.params.a("price", quote.getRate());
        this.params.a("type", quote.getDays());

    }


    public BasePriceRequest(JsonObjectListener callback, int bookingId, String token) {

        this.bookingId = bookingId;
        this.token = token;
        this.callback = callback;
    }

    /**
     * POSTs params. After the bookingId constructor, params is null here.
     */
    public void loadBasePrices() throws JSONException {

        JwtRequestHelper2.post("basebookingprices/", token, this.params,
                new b.c.a.a.k() {

                    @Override
                    public void a(int statusCode, e_2[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.a(statusCode, headers, response);

                    }

                    @Override
                    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.a(statusCode, headers, throwable, errorResponse);

                        callback.onObjectUpdated(errorResponse);

                    }
                });
    }

    public void setBookingId(int bookingId) {

        this.bookingId = bookingId;
    }

    /**
     * After the Quote constructor, bookingId stays 0 unless setBookingId is called, which gives
     * "basebookingprices/0/". A bookingId of 31 gives "basebookingprices/31/".
     */
    public void reloadBasePrices() throws JSONException {

        JwtRequestHelper2.get("basebookingprices/" + this.bookingId + "/", token, null, new b.c.a.a.k() {

                    @Override
                    public void a(int statusCode, e_2[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {

                        callback.onObjectUpdated(errorResponse);

                        super.a(statusCode, headers, throwable, errorResponse);

                    }
                });
    }
}
