/*
 * Requests one account's bookings from the path baseaccountbookings/{accountId}/ and hands the
 * parsed JSON object back through a JsonObjectListener. A parsed success body goes to
 * onObjectLoaded, and a failure's JSON body, which may be null when the failure has no body, goes
 * to onObjectUpdated. The listener therefore tells the two outcomes apart by which of its methods
 * is called.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches the bookings for one account through AccountBookingsApiClient.
 */
public class AccountBookingsLoader {

    private int accountId;
    private String authToken;
    private JsonObjectListener listener;

    public AccountBookingsLoader(JsonObjectListener listener, String authToken, int accountId) {
        this.listener = listener;
        this.authToken = authToken;
        this.accountId = accountId;
    }

    public void loadAccountBookings() throws JSONException {

        // The id is written into the path as a decimal number, so 42 gives
        // baseaccountbookings/42/, and no query parameters are sent. The call returns at once and
        // the handler runs when the response arrives.
        AccountBookingsApiClient.get("baseaccountbookings/" + accountId + "/", authToken, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                listener.onObjectLoaded(object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                super.onFailure(statusCode, headers, error, object);
                listener.onObjectUpdated(object);
            }
        });
    }
}
