/*
 * Wraps reservation status, first-come list, driver list and free-path calls on
 * VersionedApiClient, using the token given at construction. Only the status fetch goes to the v2
 * base; the list, path and POST calls use v1. The constructor chosen sets the shared state: the
 * two-argument form leaves reservationId at 0 and params null, the three-argument form adds the
 * id, and the four-argument form also builds the reserve and status params that fetchFcfsStatuses
 * posts. Each handler calls the listener before its super method.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationStatusRequest {

    private JsonObjectListener listener;
    private String token;
    private int reservationId;
    /**
     * Null unless the four-argument constructor ran.
     */
    private com.loopj.android.http.RequestParams params;

    public ReservationStatusRequest(JsonObjectListener listener, String token) {
        this.listener = listener;
        this.token = token;
    }

    public ReservationStatusRequest(JsonObjectListener listener, String token, int reservationId) {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;
    }

    public ReservationStatusRequest(JsonObjectListener listener, String token, int reservationId, int statusId) {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;

        // The reservation id goes into params as "reserve" as well as into the field, so the body
        // and the stored id agree.
        params = new com.loopj.android.http.RequestParams();
        params.put("reserve", reservationId);
        params.put("status", statusId);
    }

    public void fetchReservationStatus() throws JSONException {

        // The one v2 call here: id 8 gives the v2 base followed by "reservationstatuses/8/", and
        // after the two-argument constructor the id is 0.
        VersionedApiClient.getV2("reservationstatuses/" + reservationId + "/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the JSONObject overloads reach the listener; a reply that parses as a JSON
                // array takes the default handling.
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public void fetchFcfsList() throws JSONException {

        // Uses only the token and the listener, so any constructor works.
        VersionedApiClient.getV1("reservationfcfslist/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public void fetchFcfsStatuses() throws JSONException {

        // POSTs params to the v1 base: reserve=12 and status=3 when built with those values, or
        // null params from the shorter constructors.
        VersionedApiClient.post("fcfsreservationstatuses/", token, params, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Failures whose body is not a JSON object end here, and this override only calls
            // super, so the listener is not told about them.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    public void fetchDriverList() throws JSONException {

        // Needs neither reservationId nor params.
        VersionedApiClient.getV1("reservationdriverlist/", token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public void fetchFromPath(String path) throws JSONException {

        // The path goes to the v1 base unchanged, so any id or query string must already be in it.
        VersionedApiClient.getV1(path, token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onObjectLoaded(response);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onObjectUpdated(errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
