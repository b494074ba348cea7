/*
 * Wraps the reservation endpoints for one listener and token. fetchStatuses reads statuses for
 * reservationId, fetchFcfsList and fetchDriverList read fixed lists, fetchUrl reads any
 * v1-relative path, and updateFcfsStatuses POSTs a reserve/status pair. All five go through
 * AuthVerbApi, whose shared client carries the JWT header. The constructor used decides what state
 * the methods have: reservationId for the statuses path and params for the update. Each handler
 * forwards a JSON-object success to onObjectLoaded and a JSON-object failure to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingReservationRequest
{
    /**
     * Sent as "JWT " + token on every call.
     */
    private String token;
    /**
     * Stays 0 unless a three- or four-argument constructor set it, and only fetchStatuses reads
     * it.
     */
    private int reservationId;
    /**
     * Receives onObjectLoaded on success and onObjectUpdated on failure from every request method.
     */
    private JsonObjectListener listener;
    /**
     * Non-null only after the four-argument constructor, and updateFcfsStatuses posts it whether
     * or not it is null.
     */
    private com.loopj.android.http.RequestParams params;

    /**
     * Leaves reservationId at 0 and params null. This suits fetchFcfsList, fetchDriverList and
     * fetchUrl, which use neither.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token)
    {
        this.listener = listener;
        this.token = token;
    }

    /**
     * The only constructor that fills params, which updateFcfsStatuses sends. reservationId goes out
     * as "reserve" alongside status.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token, int reservationId, int status)
    {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;
        this.params = new com.loopj.android.http.RequestParams();
        this.params.put("reserve", reservationId);
        // Both values are sent as form fields, e.g. reserve=12 and status=3 for arguments 12 and
        // 3.
        this.params.put("status", status);
    }

    /**
     * Sets reservationId for fetchStatuses but leaves params null.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token, int reservationId)
    {
        this.listener = listener;
        this.token = token;
        this.reservationId = reservationId;
    }

    /**
     * With the two-argument constructor reservationId stays 0, so the path becomes
     * "baseaccountreservationstatuses/0/".
     */
    public void fetchStatuses() throws JSONException
    {
        // Reservation 12 yields the path "baseaccountreservationstatuses/12/" under the v1 base.
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationstatuses/" + String.valueOf(reservationId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Every handler in this class calls the listener before super.onSuccess or
                    // super.onFailure, so a throwing listener skips the base handling.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    // A failed request with no body reaches the listener with a null response.
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    public void fetchFcfsList() throws JSONException
    {
        // A fixed path with no id and no params, so any constructor works.
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationfcfslist/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // A JSON array body would go to the array overload, which is not overridden,
                    // so the listener would not hear of it.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    public void updateFcfsStatuses() throws JSONException
    {
        // Posts params as form fields, but after the two- or three-argument constructor params is
        // null and no fields are sent.
        AuthVerbApi.sendAuthorizedPost(
                "fcfsbaseaccountreservationstatuses/",
                token,
                params,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Called for a 2xx reply whose body parses as a JSON object.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }

                    // Only forwards to super, so an error body that is plain text rather than JSON
                    // reaches neither listener callback.
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response, Throwable throwable)
                    {
                        super.onFailure(statusCode, headers, response, throwable);
                    }
                }
        );
    }

    public void fetchDriverList() throws JSONException
    {
        // Follows the same pattern as fetchFcfsList, with the driver-list path.
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationdriverlist/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    // Error statuses and connection failures arrive here when the body is a JSON
                    // object or absent.
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    /**
     * Reuses this object's listener and token for an arbitrary path, independent of reservationId
     * and params.
     */
    public void fetchUrl(String url) throws JSONException
    {
        // AuthVerbApi appends url to the v1 base, so it must be a relative path, not a full
        // address.
        AuthVerbApi.sendAuthorized(
                url,
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                }
        );
    }
}
