/*
 * Authorised GET and POST helpers for relative v1 paths. Both write the JWT header onto the
 * class's single static client and then dispatch, with the response delivered later to
 * responseHandler.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthVerbApi
{
    /**
     * Evaluated once at class initialisation.
     */
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * sendAuthorized and sendAuthorizedPost differ only in calling client.get or client.post. Both
     * attach "JWT " + token first.
     */
    public static void sendAuthorized(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        client.get(buildUrl(url), params, responseHandler);
    }

    public static void sendAuthorizedPost(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        // params are sent as the POST body, and null params send no form fields.
        client.post(buildUrl(url), params, responseHandler);
    }

    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
