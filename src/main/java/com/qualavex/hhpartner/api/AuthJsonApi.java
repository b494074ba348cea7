/*
 * Three authorised request helpers against the v1 service share one static client: a GET and a
 * form POST, both taking RequestParams, and a POST whose body is a caller-built JSON StringEntity.
 * Each sets the JWT Authorization header on that client before sending, so the header stays for
 * its later requests.
 */
package com.qualavex.hhpartner.api;

import android.content.Context;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthJsonApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void sendAuthorized(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        // The token is concatenated, so a null token is sent as "JWT null".
        client.addHeader("Authorization", "JWT " + token);
        client.get(buildUrl(url), params, responseHandler);
    }

    /**
     * Same as sendAuthorized except that it calls client.post.
     */
    public static void sendAuthorizedPost(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        client.post(buildUrl(url), params, responseHandler);
    }

    /**
     * "application/json" is set on the entity and also passed to the client call. context is
     * handed to client.post unchanged.
     */
    public static void sendJsonAuthorized(
            Context context,
            String url,
            String token,
            cz.msebera.android.httpclient.entity.StringEntity jsonEntity,
            com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.addHeader("Authorization", "JWT " + token);
        // This changes the caller's entity, so the same entity passed again keeps this header.
        jsonEntity.setContentType(new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json"));
        client.post(context, buildUrl(url), jsonEntity, "application/json", responseHandler);
    }

    private static String buildUrl(String url)
    {
        // Paths such as "bookingdiscounts/5/" end up as webServiceUrl + "v1/bookingdiscounts/5/".
        return baseUrl + url;
    }
}
