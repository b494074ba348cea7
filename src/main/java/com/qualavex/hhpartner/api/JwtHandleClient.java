package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client. Unlike the other get clients, it hands the value from httpClient.a
 * back to the caller.
 */
public class JwtHandleClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static b.c.a.a.r getHandle(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHndlr) {

        httpClient.a("Authorization", "JWT " + token);

        return httpClient.a(buildUrl(url), params, responseHndlr);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;

    }

}
