package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * One static client serves every call from this class. The header value is "JWT " plus the token,
 * so a null token becomes the text "JWT null".
 */
public class JwtRequestClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String url, String token, b.c.a.a.s params,
                            b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.a(buildUrl(url), params, responseHandler);

    }

    public static void post (String url, String token, b.c.a.a.s params,
                             b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.c(buildUrl(url), params, responseHandler);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;
    }

}
