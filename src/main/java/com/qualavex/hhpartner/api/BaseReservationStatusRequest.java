/*
 * Wraps calls for base reservation statuses, first-come lists and driver lists, all sent through
 * BaseApiClient with the token given at construction. The constructor chosen sets the shared
 * state. The two-argument form leaves reservationId at 0 and params null, the three-argument form
 * sets only the id, and the four-argument form also builds the reserve and status params that only
 * fetchFcfsBaseStatuses sends. Each handler passes a JSON object reply to listener.onObjectLoaded
 * and a JSON object error body to listener.onObjectUpdated, before calling its super method.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseReservationStatusRequest {

    private JsonObjectListener listener;
    private String token;
    private int reservationId;
    /**
     * Stays null unless the four-argument constructor ran; fetchFcfsBaseStatuses posts it as it
     * is.
     */
    private RequestParams params;

    public BaseReservationStatusRequest(JsonObjectListener listener, String token) {
        this.listener = listener;
        this.token = token;
    }

    public BaseReservationStatusRequest(JsonObjectListener listener, String token, int reservationId) {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;
    }

    public BaseReservationStatusRequest(JsonObjectListener listener, String token, int reservationId, int statusId) {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;

        // The reservation id is kept twice, in the field used for paths and in params as
        // "reserve", so both carry the same value.
        params = new RequestParams();
        params.put("reserve", reservationId);
        params.put("status", statusId);
    }

    public void fetchBaseReservationStatus() throws JSONException {

        // With the two-argument constructor reservationId is still 0, which gives the path
        // "basereservationstatuses/0/".
        BaseApiClient.get("basereservationstatuses/" + reservationId + "/", token, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the JSONObject overloads are overridden, so a reply that parses as a JSON
                // array or as plain text goes to the default handler methods and never reaches the
                // listener.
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

    public void fetchBaseFcfsList() throws JSONException {

        // Uses neither reservationId nor params, so any constructor works for this call.
        BaseApiClient.get("basereservationfcfslist/", token, null, new JsonHttpResponseHandler() {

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

    public void fetchFcfsBaseStatuses() throws JSONException {

        // A POST rather than a GET, with params as the body: reserve=12 and status=3 when built
        // with those values, or null params from the shorter constructors.
        BaseApiClient.post("fcfsbasereservationstatuses/", token, params, new JsonHttpResponseHandler() {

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

            // Failures with a non-JSON body end here and reach the listener as a null reply.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onObjectUpdated(null);
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    public void fetchBaseDriverList() throws JSONException {

        // Like fetchBaseFcfsList, this depends only on the token and the listener.
        BaseApiClient.get("basereservationdriverlist/", token, null, new JsonHttpResponseHandler() {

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

        // path is appended to the v1 base unchanged, so any id, slash or query string has to be in
        // it already.
        BaseApiClient.get(path, token, null, new JsonHttpResponseHandler() {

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
