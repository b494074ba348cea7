/*
 * Fetches one booking's discounts with an authorised GET to "bookingdiscounts/<bookingId>/" via
 * AuthJsonApi and hands a JSON-object reply to listener.onObjectLoaded. Only success is
 * overridden, so a failed request never reaches the listener.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDiscountsRequest
{
    private int bookingId;
    private String token;
    private JsonObjectListener listener;

    public BookingDiscountsRequest(JsonObjectListener listener, int bookingId, String token)
    {
        this.bookingId = bookingId;
        this.listener = listener;
        this.token = token;
    }

    public void fetchDiscounts() throws JSONException
    {
        // bookingId 42 gives the path "bookingdiscounts/42/", and no query params are sent.
        AuthJsonApi.sendAuthorized(
                "bookingdiscounts/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Called only when the body parses as a JSON object; an array reply goes to an
                    // overload left to the base class.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        // The listener runs before super.onSuccess, so if the listener throws, the base
                        // handling is skipped.
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }
                }
        );
    }
}
