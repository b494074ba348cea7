/*
 * POSTs to the version 1 web service through its own static AsyncHttpClient, setting the JWT
 * Authorization header before each call and appending the path after "v1/".
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class ZoneTollApiClient {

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
