/*
 * Loads one page of an owner's driver list for a date range through JwtGetClient and passes the
 * JSON array, with the response headers, to a JsonArrayListener. An array success goes to
 * onArrayUpdated and an array failure goes to onArrayLoaded. The String success override only
 * defers to the base handler, so a reply that parses to plain text or to a JSON object reaches
 * neither listener method.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONArray;
import org.json.JSONException;

import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonArrayListener;

public class BookingOwnerDriverRequest {

    private int ownerId;

    private JsonArrayListener callback;

    /**
     * startDate and endDate are concatenated into the query string exactly as given, so the caller
     * must supply them already in the form the server expects.
     */
    private String startDate;

    private String endDate;

    private String token;

    public BookingOwnerDriverRequest(JsonArrayListener callback, int ownerId, String startDate, String endDate, String token) {

        this.callback = callback;

        this.token = token;

        this.ownerId = ownerId;

        this.startDate = startDate;

        this.endDate = endDate;

    }

    public void loadOwnerDriverList() throws JSONException {

        // For ownerId 3, startDate a and endDate b, the path is
        // bookingstatusbaseownerdriverlist/3/?start_date=a&end_date=b&page=1&page_size=10/. Only
        // page 1 is ever requested.
        JwtGetClient.get("bookingstatusbaseownerdriverlist/" + this.ownerId + "/?start_date=" + this.startDate
                + "&end_date=" + this.endDate + "&page=1&page_size=10/",this.token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        super.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {

                        super.onFailure(statusCode, headers, throwable, response);

                        // Failures reach onArrayLoaded, along with the headers. response can be
                        // null when the error body is not a JSON array.
                        callback.onArrayLoaded(response, headers);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        super.onSuccess(statusCode, headers, response);

                        // Successes reach onArrayUpdated, after the base handler has run.
                        callback.onArrayUpdated(response, headers);
                    }
                });
    }

}
