package com.qualavex.hhpartner.api;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthVerbApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static b.c.a.a.a_2 client = new b.c.a.a.a_2();

    /**
     * sendAuthorized and sendAuthorizedPut differ only in calling client.a or client.b. Both
     * attach "JWT " + token first.
     */
    public static void sendAuthorized(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.a(buildUrl(url), params, responseHandler);
    }

    public static void sendAuthorizedPut(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.b(buildUrl(url), params, responseHandler);
    }

    /**
     * Relative paths only: the v1 base + "fcfsbaseaccountreservationstatuses/".
     */
    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
