/*
 * Fetches one reservation by id through JwtContextRequestHelper.get and reports back to a
 * JsonObjectListener. A JSON object reply goes to onObjectLoaded and a JSON object error body to
 * onObjectUpdated. In both handlers the super method runs before the listener.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationRequest {

    private JsonObjectListener listener;
    private int reservationId;
    private String token;

    public ReservationRequest(JsonObjectListener listener, int reservationId, String token) {
        this.listener = listener;
        this.reservationId = reservationId;
        this.token = token;
    }

    public void fetchReservation() throws JSONException {

        // For reservationId 20 the path is "reservations/20/", and the query params are null.
        JwtContextRequestHelper.get("reservations/" + reservationId + "/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {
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
