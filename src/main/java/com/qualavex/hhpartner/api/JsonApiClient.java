/*
 * Sends GET, form POST and JSON-body POST calls to the version 1 web service, all through one
 * static AsyncHttpClient. Every method sets the JWT Authorization header on that shared client
 * before sending, and resolves the relative path against ApiKeys.webServiceUrl plus "v1/".
 */
package com.qualavex.hhpartner.api;

import android.content.Context;
import com.qualavex.hhpartner.config.ApiKeys;
import cz.msebera.android.httpclient.message.BasicHeader;

public class JsonApiClient {

    private static final String baseUrlV1 = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void get(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.get(buildUrl(url), params, responseHandler);
    }

    public static void post(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.post(buildUrl(url), params, responseHandler);
    }

    // Sends the given entity as a JSON body
    public static void postJson(Context context, String url, String authToken, cz.msebera.android.httpclient.entity.StringEntity jsonBody, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        // The content type is set both on the entity and in the post call, so the body is declared
        // as application/json either way; jsonBody must not be null, because it is used before
        // anything is sent.
        jsonBody.setContentType(new BasicHeader("Content-Type", "application/json"));
        client.post(context, buildUrl(url), jsonBody, "application/json", responseHandler);
    }

    private static String buildUrl(String url) {
        return baseUrlV1 + url;
    }
}
