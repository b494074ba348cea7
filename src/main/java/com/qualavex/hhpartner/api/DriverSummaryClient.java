package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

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

        PutApiClient.put(
                "driversummaries/" + String.valueOf(summaryId) + "/",
                token,
                params,
                new com.loopj.android.http.JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject summary)
                    {
                        super.onSuccess(statusCode, headers, summary);
                        listener.onObjectLoaded(summary);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable t, JSONObject errorResponse)
                    {
                        super.onFailure(statusCode, headers, t, errorResponse);
                        listener.onObjectUpdated(errorResponse);
                    }
                }
        );
    }

}
