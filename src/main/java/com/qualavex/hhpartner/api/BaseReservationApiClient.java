/*
 * Sends token-authorized GET requests to paths under the v1 base, using a client that belongs to
 * this class alone.
 */
package com.qualavex.hhpartner.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Same GET helper as JwtGetHelper with its own static client and base URL.
 */
public class BaseReservationApiClient {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The header is set on the shared client, so it remains for later requests through that
        // client until the next get replaces it.
        client.addHeader("Authorization", "JWT " + token);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
