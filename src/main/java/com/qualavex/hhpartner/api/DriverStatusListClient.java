/*
 * Builds one GET path from the owner id, the two date strings and fixed paging values. It sends
 * the path through JwtGetClient with the stored token, and an inline handler passes the array
 * reply and its headers to the listener. The constructor only stores its arguments, and all
 * requests happen in fetchDriverStatusList.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONArray;
import org.json.JSONException;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonArrayListener;

/**
 * Loads one page of an owner's account driver list for a date range as a JSON array.
 */
public class DriverStatusListClient {

    private int ownerId;
    private String authToken;
    private String startDate;
    private String endDate;
    private JsonArrayListener listener;

    public DriverStatusListClient(JsonArrayListener listener, int ownerId, String startDate,
                                  String endDate, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
        this.ownerId = ownerId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void fetchDriverStatusList() throws JSONException {

        // Dates are inserted as given, without encoding, and only page 1 is requested.
        JwtGetClient.get("baseaccountbookingstatusbaseownerdriverlist/" + ownerId + "/?start_date=" +
                startDate + "&end_date=" + endDate + "&page=1&page_size=10/", authToken, null,
                new JsonHttpResponseHandler() {

                    // Failure calls onArrayLoaded and success calls onArrayUpdated, as in
                    // OwnerDriverListLoader. Both pass the response headers along.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error,
                                          JSONArray response) {
                        // In both callbacks, the superclass handler runs before the listener is
                        // told.
                        super.onFailure(statusCode, headers, error, response);
                        listener.onArrayLoaded(response, headers);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        listener.onArrayUpdated(response, headers);
                    }
                });
    }
}
