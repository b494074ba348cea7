package com.qualavex.hhpartner.api;

import android.content.Context;

import b.c.a.a.a_2;
import b.c.a.a.c_2;
import b.c.a.a.s;
import c.a.a.a.p0.g_2;
import c.a.a.a.t0.b_2;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * GET and JSON POST helpers like JwtRequestHelper's, but with a separate static client.
 */
public class JwtContextRequestHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static a_2 client = new a_2();

    public static void get(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.a(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Sets the JSON Content-Type on params itself, so callers pass the bare entity.
     */
    public static void postJson(Context context, String url, String token, g_2 params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        params.b(new b_2("Content-Type", "application/json"));
        client.a(context, getAbsoluteUrl(url), params, "application/json", responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
