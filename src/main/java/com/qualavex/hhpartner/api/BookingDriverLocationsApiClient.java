/*
 * POSTs to the version 1 web service through its own static AsyncHttpClient, setting a JWT
 * Authorization header on that client before each call and prefixing the relative path with
 * ApiKeys.webServiceUrl plus "v1/".
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class BookingDriverLocationsApiClient {

    private static final String baseUrlV1 = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void post(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.post(buildUrl(url), params, responseHandler);
    }

    private static String buildUrl(String url) {
        return baseUrlV1 + url;
    }
}
