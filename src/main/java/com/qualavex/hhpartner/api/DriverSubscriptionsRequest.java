/*
 * Lists a driver's subscriptions: fetchSubscriptions GETs "driversubscriptionlist/<driverId>/" and
 * fetchUrl GETs any path relative to the v1 base, both via AuthSubscriptionApi with the same
 * token. Either way a JSON-object success goes to onObjectLoaded and a JSON-object failure to
 * onObjectUpdated, so the two methods report through the same listener calls.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSubscriptionsRequest
{
    private JsonObjectListener listener;
    private String token;
    /**
     * Boxed, so it can be null; String.valueOf then yields "null" and the path becomes
     * "driversubscriptionlist/null/".
     */
    private Integer driverId;


    public DriverSubscriptionsRequest(JsonObjectListener listener, String token, Integer driverId)
    {
        this.listener = listener;
        this.token = token;
        this.driverId = driverId;
    }

    public void fetchSubscriptions() throws JSONException
    {
        // driverId 5 gives "driversubscriptionlist/5/", and nothing goes in params.
        AuthSubscriptionApi.sendAuthorized(
                "driversubscriptionlist/" + String.valueOf(driverId) + "/",
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // super.onSuccess/onFailure runs before the listener in both callbacks.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        super.onFailure(statusCode, headers, throwable, response);
                        // The error body, or null when none came back, is what the listener
                        // receives.
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }

    /**
     * Ignores driverId, and url is joined to the v1 base unchanged, so it must be relative to it.
     */
    public void fetchUrl(String url) throws JSONException
    {
        AuthSubscriptionApi.sendAuthorized(
                url,
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // Handling matches fetchSubscriptions, so callers cannot tell which method
                    // produced a reply.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        listener.onObjectLoaded(response);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response)
                    {
                        super.onFailure(statusCode, headers, throwable, response);
                        listener.onObjectUpdated(response);
                    }
                }
        );
    }
}
