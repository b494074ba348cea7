/*
 * Sends PUT requests to the version 1 base on one static AsyncHttpClient. The JWT Authorization
 * header is set on that client before each request, and the caller's path is appended after "v1/".
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class PutOnlyApiClient {

    private static final String baseUrlV1 = ApiKeys.webServiceUrl + "v1/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void put(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.put(buildUrl(url), params, responseHandler);
    }

    private static String buildUrl(String url) {
        return baseUrlV1 + url;
    }
}
