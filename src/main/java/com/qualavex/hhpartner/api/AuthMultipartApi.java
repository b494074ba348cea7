package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthMultipartApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * Uses client.put where the sibling helpers use client.get. The token goes out as "JWT " + token,
     * so a null token becomes "JWT null".
     */
    public static void sendAuthorizedPut(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        client.put(buildUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation, so url must be relative to the v1 base, with no leading slash.
     */
    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
