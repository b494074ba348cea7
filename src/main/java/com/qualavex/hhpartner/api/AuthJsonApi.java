package com.qualavex.hhpartner.api;

import android.content.Context;

import com.qualavex.hhpartner.config.ApiKeys;

public class AuthJsonApi
{
    private static final String baseUrl = ApiKeys.webServiceUrl + "v1/";
    private static b.c.a.a.a_2 client = new b.c.a.a.a_2();

    public static void sendAuthorized(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.a(buildUrl(url), params, responseHandler);
    }

    /**
     * Same as sendAuthorized except that it calls client.b.
     */
    public static void sendAuthorizedPut(String url, String token, b.c.a.a.s params, b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        client.b(buildUrl(url), params, responseHandler);
    }

    /**
     * "application/json" is set on the entity and also passed to the client call. context is
     * handed to client.a unchanged.
     */
    public static void sendJsonAuthorized(
            Context context,
            String url,
            String token,
            c.a.a.a.p0.g_2 jsonEntity,
            b.c.a.a.c_2 responseHandler)
    {
        client.a("Authorization", "JWT " + token);
        jsonEntity.b(new c.a.a.a.t0.b_2("Content-Type", "application/json"));
        client.a(context, buildUrl(url), jsonEntity, "application/json", responseHandler);
    }

    /**
     * url must be relative to the v1 base, with no leading slash.
     */
    private static String buildUrl(String url)
    {
        return baseUrl + url;
    }
}
