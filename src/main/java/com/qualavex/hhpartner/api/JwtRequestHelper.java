/*
 * Sends authenticated GET, form POST and JSON POST requests to paths under ApiKeys.webServiceUrl
 * plus "v1/", all through one static AsyncHttpClient. Each method first sets "JWT " plus the token
 * as the Authorization header on that shared client, then resolves the relative path against the
 * base URL. BookingStatusLoader uses all three methods.
 */
package com.qualavex.hhpartner.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import com.qualavex.hhpartner.config.ApiKeys;

public class JwtRequestHelper {

    private static final String BASE_URL = ApiKeys.webServiceUrl + "v1/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + token);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + token);
        // AsyncHttpClient sends params form-encoded here; postJson is the one to use when the
        // server needs a JSON body.
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postJson(Context context, String url, String token, StringEntity params, AsyncHttpResponseHandler responseHandler) {
        client.addHeader("Authorization", "JWT " + token);
        // This needs a non-null StringEntity, because setContentType is called on it before
        // posting, and the same application/json type is also passed to post.
        params.setContentType(new BasicHeader("Content-Type", "application/json"));
        client.post(context, getAbsoluteUrl(url), params, "application/json", responseHandler);
    }

    /**
     * For the url "appbasebookingstatuses/" the result is the base with appbasebookingstatuses/
     * appended after v1/; no slash is added or removed.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
