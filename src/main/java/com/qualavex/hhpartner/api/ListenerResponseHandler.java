/*
 * Bridges loopj's JSON callbacks to the app's JsonObjectListener, so every client in this package
 * reports its replies through one path.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Hands a JSON object reply to a JsonObjectListener: onObjectLoaded on success, onObjectUpdated
 * with the error body (null when there is none) on failure.
 */
class ListenerResponseHandler extends JsonHttpResponseHandler {

    private final JsonObjectListener listener;

    ListenerResponseHandler(JsonObjectListener listener) {
        this.listener = listener;
    }

    /**
     * Only a JSON object body arrives here. Array and text bodies go to other
     * JsonHttpResponseHandler overloads that this class leaves alone, so the listener is not
     * called for them.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
        super.onSuccess(statusCode, headers, object);
        listener.onObjectLoaded(object);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
        super.onFailure(statusCode, headers, error, object);
        listener.onObjectUpdated(object);
    }
}
