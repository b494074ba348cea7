package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves several endpoints. Which constructor was used decides which fields are set.
 */
public class BookingReservationRequest
{
    private String token;
    private int bookingId;
    private JsonObjectListener listener;
    private b.c.a.a.s params;

    /**
     * Leaves bookingId at 0 and params null. This suits fetchFcfsList, fetchDriverList and
     * fetchUrl, which use neither.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token)
    {
        this.listener = listener;
        this.token = token;
    }

    /**
     * The only constructor that fills params, which updateFcfsStatuses sends. bookingId goes out
     * as "reserve" alongside status.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token, int bookingId, int status)
    {
        this.listener = listener;
        this.token = token;
        this.bookingId = bookingId;
        this.params = new b.c.a.a.s();
        this.params.a("reserve", bookingId);
        this.params.a("status", status);
    }

    /**
     * Sets bookingId for fetchStatuses but leaves params null.
     */
    public BookingReservationRequest(JsonObjectListener listener, String token, int bookingId)
    {
        this.listener = listener;
        this.token = token;
        this.bookingId = bookingId;
    }

    /**
     * With the two-argument constructor bookingId stays 0, so the path becomes
     * "baseaccountreservationstatuses/0/".
     */
    public void fetchStatuses() throws JSONException
    {
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationstatuses/" + String.valueOf(bookingId) + "/",
                token,
                null,
                new b.c.a.a.k()
                {
                    // Every handler in this class calls the listener before super.a, so a throwing
                    // listener skips the base handling.
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    // Failures reach the listener through onObjectUpdated, with the error body.
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    public void fetchFcfsList() throws JSONException
    {
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationfcfslist/",
                token,
                null,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    /**
     * The path carries no id; the reservation travels in the "reserve" param. params is null
     * unless the four-argument constructor was used.
     */
    public void updateFcfsStatuses() throws JSONException
    {
        AuthVerbApi.sendAuthorizedPut(
                "fcfsbaseaccountreservationstatuses/",
                token,
                params,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }

                    // This overload only forwards to super; the listener is not called from it.
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, String response, Throwable throwable)
                    {
                        super.a(statusCode, headers, response, throwable);
                    }
                }
        );
    }

    public void fetchDriverList() throws JSONException
    {
        AuthVerbApi.sendAuthorized(
                "baseaccountreservationdriverlist/",
                token,
                null,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }
                }
        );
    }

    /**
     * url is appended to the v1 base, so pass a path relative to it, not an absolute URL.
     */
    public void fetchUrl(String url) throws JSONException
    {
        AuthVerbApi.sendAuthorized(
                url,
                token,
                null,
                new b.c.a.a.k()
                {
                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, JSONObject response)
                    {
                        listener.onObjectLoaded(response);
                        super.a(statusCode, headers, response);
                    }

                    @Override
                    public void a(int statusCode, c.a.a.a.e_2[] headers, Throwable throwable, JSONObject response)
                    {
                        listener.onObjectUpdated(response);
                        super.a(statusCode, headers, throwable, response);
                    }
                }
        );
    }
}
