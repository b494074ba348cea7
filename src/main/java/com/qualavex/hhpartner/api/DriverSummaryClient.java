/*
 * Sends a PUT that sets or clears one driver summary's driver_confirmed flag, using the summary id
 * and token fixed at construction. ListenerResponseHandler routes the reply back to the listener:
 * success goes to onObjectLoaded and failure to onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;

public class DriverSummaryClient
{
    private JsonObjectListener listener;
    private String token;
    private Integer summaryId;

    public DriverSummaryClient(JsonObjectListener listener, Integer summaryId, String token)
    {
        this.listener = listener;
        this.token = token;
        this.summaryId = summaryId;
    }

    /**
     * Sends "driver_confirmed" for one weekly summary to "driversummaries/{id}/".
     */
    public void updateDriverConfirmed(boolean confirmed) throws JSONException
    {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("driver_confirmed", confirmed);

        // A summaryId of 12 gives the path "driversummaries/12/", and a null id is written as
        // "null".
        PutApiClient.put(
                "driversummaries/" + String.valueOf(summaryId) + "/",
                token,
                params,
                new ListenerResponseHandler(listener)
        );
    }

}
