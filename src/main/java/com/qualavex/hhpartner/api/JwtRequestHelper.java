package com.qualavex.hhpartner.api;

import android.content.Context;

import b.c.a.a.a_2;
import b.c.a.a.c_2;
import b.c.a.a.s;
import c.a.a.a.p0.g_2;
import c.a.a.a.t0.b_2;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Static request helpers. Each joins a relative path to the web service URL plus "v1/" and sends
 * the token as "JWT " followed by the token.
 */
public class JwtRequestHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static a_2 client = new a_2();

    public static void get(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.a(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.b(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Adds the JSON Content-Type to params itself. BookingStatusLoader passes a null Context here.
     */
    public static void postJson(Context context, String url, String token, g_2 params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        params.b(new b_2("Content-Type", "application/json"));
        client.a(context, getAbsoluteUrl(url), params, "application/json", responseHandler);
    }

    /**
     * No separator is inserted. "prices/3/" becomes webServiceUrl + "v1/prices/3/".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
