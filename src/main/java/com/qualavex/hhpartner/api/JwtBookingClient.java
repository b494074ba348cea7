package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client, separate from the other Jwt clients. A url starting with "/"
 * produces "v1//".
 */
public class JwtBookingClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String url, String token, b.c.a.a.s params,
                            b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.a(buildUrl(url), params, responseHandler);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;
    }

}
