/*
 * Runs GET calls against the version 1 web service through one static AsyncHttpClient. Each call
 * sets the JWT Authorization header on that client and joins ApiKeys.webServiceUrl, "v1/" and the
 * caller's path.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class GetApiClient {

    private static final String baseUrlV1 = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void get(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.get(buildUrl(url), params, responseHandler);
    }

    private static String buildUrl(String url) {
        return baseUrlV1 + url;
    }
}
