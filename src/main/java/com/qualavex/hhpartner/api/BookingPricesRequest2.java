/*
 * Reads or writes the price entries of a booking over the v1 API. The Quote constructor packs
 * booking id, rate and days into form params for updatePrices, which POSTs to "bookingprices/".
 * The int constructor sets bookingId for fetchPrices, which GETs "bookingprices/<id>/". Both
 * methods report a JSON-object success to onObjectLoaded and a JSON-object failure to
 * onObjectUpdated, so the constructor used decides which method forms a meaningful request.
 */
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
    /**
     * Filled only by the Quote constructor, and stays null with the int constructor.
     */
    private com.loopj.android.http.RequestParams params;

    public BookingPricesRequest2(JsonObjectListener listener, Quote quote, String token)
    {
        this.token = token;
        this.listener = listener;
        this.params = new com.loopj.android.http.RequestParams();
        // Sends quote.getSummary().getId() as "booking", getRate() as "price" and getDays() as
        // "type"; quote and its summary must be non-null.
        this.params.put("booking", quote.getSummary().getId());
        this.params.put("price", quote.getRate());
        this.params.put("type", quote.getDays());
    }
    
    public BookingPricesRequest2(JsonObjectListener listener, int bookingId, String token)
    {
        this.bookingId = bookingId;
        this.token = token;
        this.listener = listener;
    }

    public void updatePrices() throws JSONException
    {
        // With the int constructor params is null, so the POST carries no form fields.
        AuthVerbListApi.sendAuthorizedPost(
                "bookingprices/",
                token,
                params,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    // Here super.onFailure runs before onObjectUpdated, while the success handler calls
                    // the listener first.
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        super.onFailure(statusCode, headers, throwable, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }

    public void fetchPrices() throws JSONException
    {
        // bookingId stays 0 after the Quote constructor, giving "bookingprices/0/".
        AuthVerbListApi.sendAuthorized(
                "bookingprices/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        // A failure without a response body arrives with a null response, which is
                        // passed on to the listener.
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }
}
