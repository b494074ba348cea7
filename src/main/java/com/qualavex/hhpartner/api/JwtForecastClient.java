/*
 * Sends GET requests with a JWT Authorization header to paths under the v1/ base URL, using its
 * own static AsyncHttpClient.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtForecastClient {

    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHndlr) {

        // The header is stored on the shared client, not on this request alone, so it also applies
        // to later calls through this class.
        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.get(buildUrl(url), params, responseHndlr);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;
    }

}
