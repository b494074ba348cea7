/*
 * Fetches a booking's price data from "baseaccountbookingprices/<id>/" through
 * BookingPricesApiClient. A JSON object reply goes to onObjectLoaded and a JSON object error body
 * to onObjectUpdated. bookingId is read when fetchPrices runs, so setBookingId lets one instance
 * be pointed at another booking before the next fetch.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingPricesRequest {

    private JsonObjectListener listener;
    private int bookingId;
    private String token;

    public BookingPricesRequest(JsonObjectListener listener, int bookingId, String token) {
        this.bookingId = bookingId;
        this.token = token;
        this.listener = listener;
    }

    /**
     * Affects only fetches started after this call; a request already sent keeps the path it was
     * built with.
     */
    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public void fetchPrices() throws JSONException {
        BookingPricesApiClient.get("baseaccountbookingprices/" + this.bookingId + "/", this.token, null, new JsonHttpResponseHandler() {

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
        });
    }

}
