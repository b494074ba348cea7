/*
 * Sends GET and POST requests to paths under the v1 base, and both go through the same static
 * client. Each call first sets the Authorization header and then joins the path to the base with
 * buildUrl. For example, "items/" becomes the base followed by "v1/items/".
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client, used by both get and post. The header value is "JWT " plus the
 * token, so a null token becomes "JWT null".
 */
public class BasePriceApiClient {

    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get(String url, String token, com.loopj.android.http.RequestParams params,
                           com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

        // The header is set on the shared client, so it stays on later get and post calls until a
        // call replaces it.
        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.get(buildUrl(url), params, responseHandler);

    }

    public static void post(String url, String token, com.loopj.android.http.RequestParams params,
                            com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.post(buildUrl(url), params, responseHandler);

    }

    /**
     * No separator is added, and the base already ends in "/". So url should not start with a
     * slash.
     */
    private static String buildUrl (String url) {

        return baseUrl + url;

    }

}
