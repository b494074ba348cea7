/*
 * Requests the discounts of one booking through AuthBaseApi.sendAuthorized with the stored token.
 * An inline JSON handler passes the JSON object reply to the callback. The constructor only stores
 * its arguments, and loadBookingDiscounts does the work.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class BaseBookingDiscountRequest {

    private int bookingId;
    private JsonObjectListener callback;
    private String token;

    public BaseBookingDiscountRequest(JsonObjectListener callback, int bookingId, String token) {

        this.bookingId = bookingId;
        this.callback = callback;
        this.token = token;
    }

    /**
     * The path is built from bookingId, so 12 gives "basebookingdiscounts/12/". Only the success
     * case is forwarded to the listener.
     */
    public void loadBookingDiscounts() throws JSONException {

        AuthBaseApi.sendAuthorized("basebookingdiscounts/" + bookingId + "/",
                this.token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        // The callback runs before the superclass handler, so a callback that
                        // throws keeps super.onSuccess from running.
                        super.onSuccess(statusCode, headers, response);

                    }
                });
    }
}
