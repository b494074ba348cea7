/*
 * Issues GETs through a static client of its own, which the JWT helpers' header calls never touch.
 */
package com.qualavex.hhpartner.api;

public class PublicApi
{
    private static com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

    // Requests an absolute URL as given, without an Authorization header.
    public static void requestPublic(String url, String token, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler)
    {
        client.get(resolveUrl(url), params, responseHandler);
    }

    private static String resolveUrl(String url)
    {
        // Returns url unchanged, so callers pass a full address rather than a v1 path.
        return url;
    }
}
