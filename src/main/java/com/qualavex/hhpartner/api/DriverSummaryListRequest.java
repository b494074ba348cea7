/*
 * Gets a driver's summary list: fetchDriverSummaryList GETs "driverdriversummarylist/<driverId>/"
 * and fetchUrl GETs a caller-given relative path, both through AuthListApi with the stored token.
 * Replies are forwarded only after the base handler has run, with success going to onObjectLoaded
 * and a JSON-object error to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSummaryListRequest
{
    private JsonObjectListener listener;
    private String token;
    /**
     * As a boxed Integer, null turns the path into "driverdriversummarylist/null/" via
     * String.valueOf.
     */
    private Integer driverId;

    public DriverSummaryListRequest(JsonObjectListener listener, String token, Integer driverId)
    {
        this.listener = listener;
        this.token = token;
        this.driverId = driverId;
    }

    public void fetchDriverSummaryList() throws JSONException
    {
        // driverId 3 gives "driverdriversummarylist/3/" under webServiceUrl + "v1/".
        AuthListApi.sendAuthorized(
               "driverdriversummarylist/" + String.valueOf(driverId) + "/",
               token,
               null,
               new com.loopj.android.http.JsonHttpResponseHandler()
               {
                   // super.onSuccess/onFailure runs before the listener here, the reverse of the Booking* requests.
                   @Override
                   public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject data)
                   {
                       super.onSuccess(statusCode, headers, data);
                       listener.onObjectLoaded(data);
                   }

                   // errorResponse is null when the failure carried no body, and is passed on as
                   // is.
                   @Override
                   public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable t, JSONObject errorResponse)
                   {
                       super.onFailure(statusCode, headers, t, errorResponse);
                       listener.onObjectUpdated(errorResponse);
                   }
               }
        );
    }

    /**
     * Does not use driverId, and url goes straight after the v1 base, so it must not be absolute.
     */
    public void fetchUrl(String url) throws JSONException
    {
        AuthListApi.sendAuthorized(
                url,
                token,
                null,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    // A JSON array reply falls to the array overload, which is not overridden, and
                    // is not forwarded.
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject data)
                    {
                        super.onSuccess(statusCode, headers, data);
                        listener.onObjectLoaded(data);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable t, JSONObject errorResponse)
                    {
                        // The listener still runs after super, as in fetchDriverSummaryList.
                        super.onFailure(statusCode, headers, t, errorResponse);
                        listener.onObjectUpdated(errorResponse);
                    }
                }
        );
    }
}
