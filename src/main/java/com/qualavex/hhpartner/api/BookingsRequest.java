/*
 * Loads one booking record: fetchBookings GETs "basebookings/<bookingId>/" through AuthBookingApi
 * with the JWT token. It then passes a JSON-object reply to listener.onObjectLoaded or a
 * JSON-object error to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingsRequest
{
    private JsonObjectListener listener;
    private String token;
    /**
     * Used as-is in the path, so 0 gives "basebookings/0/".
     */
    private int bookingId;

    public BookingsRequest(JsonObjectListener listener, String token, int bookingId)
    {
        this.listener = listener;
        this.token = token;
        this.bookingId = bookingId;
    }

    public void fetchBookings() throws JSONException
    {
        // No query parameters are sent, and the id travels only in the path.
        AuthBookingApi.sendAuthorized(
                "basebookings/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // super.onSuccess/onFailure runs first, then the listener. Failures go to onObjectUpdated, with
                    // the error body.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        // Running super first means the base handling completes even if the
                        // listener throws afterwards.
                        super.onSuccess(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    // A failure with no body still reaches onObjectUpdated, with a null response.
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
