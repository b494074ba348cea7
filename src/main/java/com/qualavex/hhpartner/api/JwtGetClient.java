/*
 * Sends GET requests with a JWT Authorization header to paths under the v1/ base URL, through one
 * static AsyncHttpClient that every caller of this class shares.
 */
package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtGetClient {

    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String relativeURL, String token, com.loopj.android.http.RequestParams params,
                            com.loopj.android.http.AsyncHttpResponseHandler responseHndlr) {

        // The header is set on the shared client, so it stays in effect for later requests from
        // this class as well.
        httpClient.addHeader("Authorization", "JWT " + token);

        httpClient.get(buildUrl(relativeURL), params, responseHndlr);
    }

    private static String buildUrl (String relativeURL) {

        // relativeURL is appended directly after v1/, so it should not start with a slash.
        return baseUrl + relativeURL;
    }
}
