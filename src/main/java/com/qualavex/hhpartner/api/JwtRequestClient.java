/*
 * Sends GET and POST requests with a JWT Authorization header to paths under the v1/ base URL.
 * Both methods share one static AsyncHttpClient, so state set by one affects the other.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtRequestClient {

    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String url, String token, com.loopj.android.http.RequestParams params,
                            com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

        // The header is set on the shared client, so it also applies to posts and later gets made
        // through this class.
        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.get(buildUrl(url), params, responseHandler);

    }

    public static void post (String url, String token, com.loopj.android.http.RequestParams params,
                             com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

        // This sets the same client-wide header that get uses.
        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.post(buildUrl(url), params, responseHandler);

    }

    private static String buildUrl (String url) {

        // url is appended right after v1/. For example, forceactiondrivers/4/ becomes the base URL
        // followed by v1/forceactiondrivers/4/.
        return baseUrl + url;
    }

}
