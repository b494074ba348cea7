/*
 * Loads one price record by id through JwtGetHelperAlt and reports the parsed JSON object to a
 * JsonObjectListener. The listener runs before the handler's super method. It gets onObjectLoaded
 * on success, and on failure onObjectUpdated with the JSON failure body, which may be null.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class PriceLoader {

    private int priceId;
    private String authToken;
    private JsonObjectListener listener;

    public PriceLoader(JsonObjectListener listener, int priceId, String authToken) {
        this.priceId = priceId;
        this.listener = listener;
        this.authToken = authToken;
    }

    public void loadPrice() throws JSONException {

        // For priceId 5 the path is prices/5/. JwtGetHelperAlt's static client is shared with the
        // requests BaseDriverLoader makes.
        JwtGetHelperAlt.get("prices/" + priceId + "/", authToken, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                listener.onObjectUpdated(object);
                super.onFailure(statusCode, headers, error, object);
            }
        });
    }
}
