/*
 * Sends GETs to either the version 1 or the version 2 web service and POSTs to version 1, all
 * through a single static AsyncHttpClient. Every method sets the JWT Authorization header on that
 * client first, then prefixes the path with the matching base.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class VersionedApiClient {

    private static final String baseUrlV1 = ApiKeys.webServiceUrl + "v1/";
    /**
     * Both bases share ApiKeys.webServiceUrl and differ only in the "v1/" or "v2/" suffix, so the
     * same relative path can be sent to either version.
     */
    private static final String baseUrlV2 = ApiKeys.webServiceUrl + "v2/";
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    public static void getV1(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.get(buildV1Url(url), params, responseHandler);
    }

    public static void getV2(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.get(buildV2Url(url), params, responseHandler);
    }

    public static void post(String url, String authToken, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + authToken);
        client.post(buildV1Url(url), params, responseHandler);
    }

    private static String buildV1Url(String url) {
        return baseUrlV1 + url;
    }

    private static String buildV2Url(String url) {
        return baseUrlV2 + url;
    }
}
