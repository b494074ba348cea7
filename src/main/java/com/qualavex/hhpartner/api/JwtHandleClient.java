package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client. Unlike the other get clients, it hands the value from httpClient.get
 * back to the caller.
 */
public class JwtHandleClient {

    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static com.loopj.android.http.RequestHandle getHandle(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHndlr) {

        httpClient.addHeader("Authorization", "JWT " + token);

        return httpClient.get(buildUrl(url), params, responseHndlr);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;

    }

}
