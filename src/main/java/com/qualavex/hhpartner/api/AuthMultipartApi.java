package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthMultipartApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static b.c.a.a.a_2 client = new b.c.a.a.a_2();

    /**
     * Uses client.c where the sibling helpers use client.a. The token goes out as "JWT " + token,
     * so a null token becomes "JWT null".
     */
    public static void sendAuthorizedPost(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.c(buildUrl(url), params, responseHandler);
    }

    /**
     * Plain concatenation, so url must be relative to the v1 base, with no leading slash.
     */
    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
