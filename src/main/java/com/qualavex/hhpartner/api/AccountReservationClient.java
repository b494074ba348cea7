package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one account reservation by id. The JSON result goes to onObjectLoaded and any failure goes
 * to onObjectUpdated.
 */
public class AccountReservationClient {
    private JsonObjectListener listener;
    private int reservationId;
    private String token;

    public AccountReservationClient(JsonObjectListener listener, int reservationId, String token) {
        this.listener = listener;
        this.reservationId = reservationId;
        this.token = token;
    }

    public void fetchAccountReservations() throws JSONException {

        GetApiClient.get("baseaccountreservations/" + reservationId + "/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                listener.onObjectLoaded(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onObjectUpdated(errorResponse);
            }
        });
    }
}
