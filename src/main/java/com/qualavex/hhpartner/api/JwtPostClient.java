package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Keeps its own static client, separate from the other Jwt clients. A relativeURL starting with
 * "/" produces "v1//" after concatenation.
 */
public class JwtPostClient {

    private static b.c.a.a.a_2 httpClient = new b.c.a.a.a_2();

    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";

    public static void post (String relativeURL, String token, b.c.a.a.s params,
                             b.c.a.a.c_2 responseHandler) {

        httpClient.a("Authorization", "JWT " + token);

        httpClient.b(buildUrl(relativeURL), params, responseHandler);

    }

    private static String buildUrl (String url) {

        return baseUrl + url;

    }

}
