package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthQueryApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static b.c.a.a.a_2 client = new b.c.a.a.a_2();

    /**
     * Attaches "JWT " + token on this class's static client before each request.
     */
    public static void sendAuthorized(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.a(buildUrl(url), params, responseHandler);
    }

    /**
     * url must be relative to the v1 base, with no leading slash.
     */
    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
