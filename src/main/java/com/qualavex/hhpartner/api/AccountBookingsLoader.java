package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import b.c.a.a.k;
import c.a.a.a.e_2;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Fetches the bookings for one account through JwtGetHelperThird.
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

        // For example, accountId 12 requests "baseaccountbookings/12/".
        JwtGetHelperThird.get("baseaccountbookings/" + accountId + "/", authToken, null, new k() {

            @Override
            public void a(int statusCode, e_2[] headers, JSONObject object) {
                super.a(statusCode, headers, object);
                listener.onObjectLoaded(object);
            }

            // On failure the listener gets the error body through onObjectUpdated after the
            // superclass, and null is passed on.
            @Override
            public void a(int statusCode, e_2[] headers, Throwable error, JSONObject object) {
                super.a(statusCode, headers, error, object);
                listener.onObjectUpdated(object);
            }
        });
    }
}
