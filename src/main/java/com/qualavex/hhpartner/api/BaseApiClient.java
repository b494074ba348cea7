/*
 * Sends authenticated GET and POST calls to the version 1 web service through one static
 * AsyncHttpClient shared by both methods. Each call first sets a JWT Authorization header on that
 * shared client, then sends to the v1 base plus the caller's path.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class BaseApiClient {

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

    /**
     * Plain concatenation: "basereservations/7/" becomes ApiKeys.webServiceUrl +
     * "v1/basereservations/7/", so a path with a leading slash would give "v1//".
     */
    private static String buildUrl(String url) {
        return baseUrlV1 + url;
    }
}
