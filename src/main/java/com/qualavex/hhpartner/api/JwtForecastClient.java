package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client. A url starting with "/" produces "v1//" after concatenation.
 */
public class JwtForecastClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHndlr) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.a(buildUrl(url), params, responseHndlr);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;
    }

}
