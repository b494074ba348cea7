package com.qualavex.hhpartner.api;

import b.c.a.a.a_2;
import b.c.a.a.c_2;
import b.c.a.a.s;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * Same GET helper as JwtGetHelper with its own static client. AccountBookingsLoader uses it.
 */
public class JwtGetHelperThird {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static a_2 client = new a_2();

    public static void get(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.a(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
