/*
 * Sends GET and JSON POST requests to paths under ApiKeys.webServiceUrl plus "v1/", adding a JWT
 * Authorization header first. It keeps its own static AsyncHttpClient, separate from the one in
 * JwtRequestHelper, whose get and postJson methods it matches line for line.
 */
package com.qualavex.hhpartner.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtContextRequestHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The header is set on the static client, not on this single request, so it stays on the
        // client for later calls through this class.
        client.addHeader("Authorization", "JWT " + token);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postJson(Context context, String url, String token, StringEntity params, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + token);
        // params must be non-null. Its content type is set to application/json, and the same type
        // also goes to post as the contentType argument.
        params.setContentType(new BasicHeader("Content-Type", "application/json"));
        client.post(context, getAbsoluteUrl(url), params, "application/json", responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
