package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class PublicApi
{
    static
    {
        String baseUrl = ApiKeys.webServiceUrl + "v1/";
    }

    /**
     * Each helper class keeps its own static client, shared by every caller of that class.
     */
    private static b.c.a.a.a_2 client = new b.c.a.a.a_2();

    // Requests an absolute URL as given, without an Authorization header.
    public static void requestPublic(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a(resolveUrl(url), params, responseHandler);
    }

    /**
     * Returns url unchanged, so callers must pass a full URL; no "v1/" base is added.
     */
    private static String resolveUrl(String url)
    {
        return url;
    }
}
