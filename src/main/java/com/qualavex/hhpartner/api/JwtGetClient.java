package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client, separate from the other Jwt clients. relativeURL is appended as is,
 * so a leading "/" yields "v1//".
 */
public class JwtGetClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void get (String relativeURL, String token, b.c.a.a.s params,
                            b.c.a.a.c_2 responseHndlr) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.a(buildUrl(relativeURL), params, responseHndlr);
    }

    private static String buildUrl (String relativeURL) {

        return baseUrl + relativeURL;
    }
}
