/*
 * Fetches one base reservation by id and hands the result to a JsonObjectListener. The request
 * goes through BaseReservationApiClient.get with the stored token. A JSON object reply reaches
 * onObjectLoaded, and a failure with a JSON object body reaches onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseReservationRequest {
    private JsonObjectListener listener;
    private int reservationId;
    private String token;

    public BaseReservationRequest(JsonObjectListener listener, int reservationId, String token) {
        this.listener = listener;
        this.reservationId = reservationId;
        this.token = token;
    }

    public void fetchBaseReservation() throws JSONException {

        // The id goes straight into the path, so 15 gives "basereservations/15/"; no query params
        // are sent.
        BaseReservationApiClient.get("basereservations/" + reservationId + "/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {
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
