package com.qualavex.hhpartner.api;

import b.c.a.a.a_2;
import b.c.a.a.c_2;
import b.c.a.a.s;

import com.qualavex.hhpartner.config.ApiKeys;

/**
 * GET and PUT helpers that share one static client. Both set the "JWT " token before the call.
 */
public class JwtMutationHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static a_2 client = new a_2();

    public static void get(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.a(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * The same base URL and token handling as get, but the call goes through client.c.
     * DriverFcfsScheduleUpdater uses it.
     */
    public static void put(String url, String token, s params, c_2 responseHandler) {
        client.a("Authorization", "JWT " + token);
        client.c(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
