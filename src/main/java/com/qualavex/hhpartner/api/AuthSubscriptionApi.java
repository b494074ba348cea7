/*
 * Sends authorised GETs to v1 paths, writing "JWT " + token into the Authorization header of one
 * static client before each request.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthSubscriptionApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void sendAuthorized(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        // The response is delivered asynchronously to responseHandler, and this method returns
        // before it arrives.
        client.get(buildUrl(url), params, responseHandler);
    }

    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
