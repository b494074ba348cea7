/*
 * Fetches the discounts for one booking through AuthBaseApi.sendAuthorized and passes a JSON
 * object reply to the listener's onObjectLoaded. No failure handler is overridden, so on error the
 * listener is not called at all.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDiscountRequest {

    private JsonObjectListener listener;
    private String token;
    private int bookingId;

    public BookingDiscountRequest(JsonObjectListener listener, int bookingId, String token) {
        this.bookingId = bookingId;
        this.listener = listener;
        this.token = token;
    }

    public void fetchDiscounts() throws JSONException {
        // For bookingId 9 the path is "baseaccountbookingdiscounts/9/".
        AuthBaseApi.sendAuthorized("baseaccountbookingdiscounts/" + this.bookingId + "/", this.token, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
