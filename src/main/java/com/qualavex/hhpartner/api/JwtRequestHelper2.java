package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client, used by both get and post. The header value is "JWT " plus the
 * token, so a null token becomes "JWT null".
 */
public class JwtRequestHelper2 {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get(String url, String token, b.c.a.a.s params,
                           b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.a(buildUrl(url), params, responseHandler);

    }

    public static void post(String url, String token, b.c.a.a.s params,
                            b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.b(buildUrl(url), params, responseHandler);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;

    }

}
