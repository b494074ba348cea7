/*
 * Sends GET and PUT requests under ApiKeys.webServiceUrl plus "v1/" with a JWT Authorization
 * header. One static AsyncHttpClient serves both verbs, so a header set by a get stays on the
 * client for a following put, and the reverse.
 */
package com.qualavex.hhpartner.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtMutationHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The header is added before the request, so that the request made right after carries
        // this call's token.
        client.addHeader("Authorization", "JWT " + token);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * The same base URL and token handling as get, but the call goes through client.put.
     * DriverFcfsScheduleUpdater uses it.
     */
    public static void put(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + token);
        // AsyncHttpClient puts RequestParams into the query string for get and into the request
        // body for put.
        client.put(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
