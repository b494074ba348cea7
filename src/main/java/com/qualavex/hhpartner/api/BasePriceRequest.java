/*
 * Sends base-price requests for one booking through BasePriceApiClient and passes each JSON reply
 * to a JsonObjectListener. updatePrices posts form params taken from a Quote, and reloadBasePrices
 * fetches the prices by booking id. In both methods a success goes to onObjectLoaded and a failure
 * goes to onObjectUpdated, so the listener tells the two outcomes apart only by which method it
 * receives.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Quote;
import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * The Quote constructor prepares params for updatePrices. The bookingId constructor, or
 * setBookingId, prepares reloadBasePrices.
 */
public class BasePriceRequest {

    /**
     * Only reloadBasePrices reads this, to build its path. After the Quote constructor it stays 0
     * unless setBookingId is called first.
     */
    private int bookingId;
    private String token;
    /**
     * Null after the bookingId constructor, so updatePrices has form fields to send only when the
     * object was built from a Quote.
     */
    private com.loopj.android.http.RequestParams params;
    private JsonObjectListener callback;

    public BasePriceRequest(JsonObjectListener callback, Quote quote, String token) {

        this.token = token;
        this.callback = callback;

        this.params = new com.loopj.android.http.RequestParams();

        // Here the booking id goes in a form field. reloadBasePrices puts it in the URL path
        // instead.
        this.params.put("booking", quote.getSummary().getId());
        this.params.put("price", quote.getRate());
        this.params.put("type", quote.getDays());

    }


    public BasePriceRequest(JsonObjectListener callback, int bookingId, String token) {

        this.bookingId = bookingId;
        this.token = token;
        this.callback = callback;
    }

    public void updatePrices() throws JSONException {

        BasePriceApiClient.post("basebookingprices/", token, this.params,
                new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.onSuccess(statusCode, headers, response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        // errorResponse is null when the failure body is not JSON, so the listener
                        // must accept null.
                        callback.onObjectUpdated(errorResponse);

                    }
                });
    }

    public void setBookingId(int bookingId) {

        this.bookingId = bookingId;
    }

    public void reloadBasePrices() throws JSONException {

        // The id is joined into the path and no query params are sent. For example, bookingId 42
        // requests basebookingprices/42/.
        BasePriceApiClient.get("basebookingprices/" + this.bookingId + "/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        callback.onObjectUpdated(errorResponse);

                        super.onFailure(statusCode, headers, throwable, errorResponse);

                    }
                });
    }
}
