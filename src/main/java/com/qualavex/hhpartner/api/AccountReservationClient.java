/*
 * Turns the stored listener, reservation id and token into one request for that reservation's
 * record.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import org.json.JSONException;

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

        // For reservationId 4 the path is "baseaccountreservations/4/". No parameters are sent,
        // and the reply reaches the listener through ListenerResponseHandler.
        GetApiClient.get("baseaccountreservations/" + reservationId + "/", token, null, new ListenerResponseHandler(listener));
    }
}
