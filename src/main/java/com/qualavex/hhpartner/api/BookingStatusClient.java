/*
 * Calls the account booking status endpoints through JsonApiClient. It can list a driver's
 * statuses, load one booking's statuses, post a status as form parameters, or post a first-come
 * status as a JSON body. The constructor used decides which calls work, because each method reads
 * fields that only one constructor sets. Replies reach the listener through
 * ListenerResponseHandler, except in sendStatus, whose own handler passes the success object to
 * onObjectLoaded and, on failure, passes the error body or a made-up error object to
 * onObjectUpdated.
 */
package com.qualavex.hhpartner.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Itinerary;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Loads and posts account booking statuses. Each constructor fills only the fields its own methods
 * need, and the other fields stay null.
 */
public class BookingStatusClient {

    /**
     * Every constructor sets authToken and listener. Only the Itinerary constructor sets
     * requestParams and bookingInfo, and only the three-id constructor sets payload.
     */
    private String authToken;
    private RequestParams requestParams;
    private StringEntity payload;
    private Itinerary bookingInfo;
    private JsonObjectListener listener;

    /**
     * Use this constructor only with fetchDriverBookingStatuses and fetchBookingStatusesByPath.
     */
    public BookingStatusClient(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    /**
     * Sends the booking id as "booking" and the status as "status". sendStatus and loadBookingStatuses need
     * this constructor.
     */
    public BookingStatusClient(JsonObjectListener listener, Itinerary bookingInfo, String authToken) {
        this.authToken = authToken;
        this.listener = listener;
        this.bookingInfo = bookingInfo;

        this.requestParams = new RequestParams();
        // Both values are read once here, so a later change to the Itinerary's status is not sent.
        // loadBookingStatuses, by contrast, reads the booking id when it is called.
        this.requestParams.put("booking", bookingInfo.getBookingId());
        this.requestParams.put("status", bookingInfo.getStatus());
    }

    /**
     * Builds the body for sendFcfsStatus, {"booking":{"reserve":..,"driver":..},"status":..}.
     */
    public BookingStatusClient(JsonObjectListener listener, int reserveId, int driverId,
                               int statusId, String authToken) {
        this.authToken = authToken;
        this.listener = listener;

        try {
            // For example, reserveId 3, driverId 8 and statusId 2 give a booking object with
            // reserve 3 and driver 8, next to status 2.
            JSONObject booking = new JSONObject();
            booking.put("reserve", reserveId);
            booking.put("driver", driverId);

            JSONObject payloadObject = new JSONObject();
            payloadObject.put("booking", booking);
            payloadObject.put("status", statusId);
            // On JSONException or UnsupportedEncodingException, payload stays null.
            this.payload = new StringEntity(payloadObject.toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            // Do nothing
        }
    }

    public void fetchDriverBookingStatuses() throws JSONException {

        // Uses only the token and the listener, which every constructor sets.
        JsonApiClient.get("baseaccountbookingstatusdriverlist/", authToken, null, new ListenerResponseHandler(listener));
    }

    /**
     * If another constructor built this instance, or building the body failed, payload is null
     * when this runs.
     */
    public void sendFcfsStatus() throws JSONException {

        // A null Context is passed. The body is the payload from the three-id constructor.
        JsonApiClient.postJson(null, "fcfsbaseaccountbookingstatuses/", authToken, payload, new ListenerResponseHandler(listener));
    }

    public void sendStatus() throws JSONException {

        // Sends the form parameters from the Itinerary constructor.
        JsonApiClient.post("baseaccountbookingstatuses/", authToken, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                // The listener is called before the superclass handler. In onFailure the order is
                // reversed.
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                // object is null when the failed reply carried no JSON object body.
                super.onFailure(statusCode, headers, error, object);

                // A null error body is replaced with {"bookingstatuseserror": true, "mode": 3}, so
                // the listener always gets an object.
                if (object == null) {
                    JSONObject errorResponse = new JSONObject();
                    try {
                        errorResponse.put("bookingstatuseserror", true);
                        errorResponse.put("mode", 3);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    listener.onObjectUpdated(errorResponse);
                } else {
                    listener.onObjectUpdated(object);
                }
            }
        });
    }

    /**
     * With the two-argument constructor, bookingInfo is null and this call throws
     * NullPointerException.
     */
    public void loadBookingStatuses() throws JSONException {

        // Uses bookingInfo.getBookingId() as the path id, so this needs the Itinerary constructor.
        JsonApiClient.get("baseaccountbookingstatuses/" + bookingInfo.getBookingId() + "/", authToken, null, new ListenerResponseHandler(listener));
    }

    /**
     * path is relative to "v1/" and is sent unchanged.
     */
    public void fetchBookingStatusesByPath(String path) throws JSONException {

        // For example, "baseaccountbookingstatuses/?page=2" is requested as the v1 base followed
        // by that exact text.
        JsonApiClient.get(path, authToken, null, new ListenerResponseHandler(listener));
    }
}
