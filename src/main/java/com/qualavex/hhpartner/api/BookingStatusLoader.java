/*
 * Wraps the booking status endpoints. It lists drivers, posts an fcfs status as a JSON body, posts
 * a status as form fields, and fetches statuses either by booking id or by a path the caller
 * gives. Each constructor fills only the fields its own methods read. loadBaseDriverList and
 * loadBookingStatusesFrom use just the token and listener, so any constructor serves them, while
 * the other three methods depend on one particular constructor. All requests go through
 * JwtRequestHelper. JSON results reach the listener as a JSONObject, through onObjectLoaded on
 * success and onObjectUpdated on failure.
 */
package com.qualavex.hhpartner.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Timetable;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class BookingStatusLoader {

    private String authToken;
    /**
     * Form fields for loadAppBookingStatuses. Only the Timetable constructor sets them, so they
     * are null after either of the other constructors.
     */
    private RequestParams requestParams;
    /**
     * JSON body for sendFcfsStatus. It stays null unless the id constructor ran and built it
     * without an exception.
     */
    private StringEntity payload;
    /**
     * Source of the booking id in the path used by loadBookingStatuses. Only the Timetable
     * constructor sets it.
     */
    private Timetable bookingInfo;
    private JsonObjectListener listener;

    public BookingStatusLoader(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;
    }

    /**
     * Sends the booking id as "booking" and the status as "status". loadAppBookingStatuses and
     * loadBookingStatuses need this constructor.
     */
    public BookingStatusLoader(JsonObjectListener listener, Timetable bookingInfo, String authToken) {
        this.authToken = authToken;
        this.listener = listener;
        this.bookingInfo = bookingInfo;

        this.requestParams = new RequestParams();
        this.requestParams.put("booking", bookingInfo.getBookingId());
        this.requestParams.put("status", bookingInfo.getStatus());
    }


    /**
     * Builds the body for sendFcfsStatus. For example, 5, 9 and 2 give
     * {"booking":{"reserve":5,"driver":9},"status":2}, though key order may vary.
     */
    public BookingStatusLoader(JsonObjectListener listener, int reserveId, int driverId,
                               int statusId, String authToken) {
        this.authToken = authToken;
        this.listener = listener;

        // If building the JSON or the StringEntity throws, the exception is dropped and payload
        // stays null. sendFcfsStatus needs a non-null payload, because postJson calls
        // setContentType on it.
        try {
            JSONObject booking = new JSONObject();
            booking.put("reserve", reserveId);
            booking.put("driver", driverId);

            JSONObject payloadObject = new JSONObject();
            payloadObject.put("booking", booking);
            payloadObject.put("status", statusId);
            // The JSON text becomes the request body. JwtRequestHelper.postJson later marks it as
            // application/json.
            this.payload = new StringEntity(payloadObject.toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            // Do nothing
        }
    }

    public void loadBaseDriverList() throws JSONException {

        // There is no path id and there are no parameters: the driver list comes from a fixed
        // path, so only the token changes between calls.
        JwtRequestHelper.get("basebookingstatusdriverlist/", authToken, null, new JsonHttpResponseHandler() {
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

    public void sendFcfsStatus() throws JSONException {

        // The context argument is null. postJson still sets the entity's content type to
        // application/json before posting.
        JwtRequestHelper.postJson(null, "fcfsbasebookingstatuses/", authToken, payload, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                super.onSuccess(statusCode, headers, object);
            }

            // A failure whose body is not JSON lands in this overload, which only calls super, so
            // the listener hears nothing in that case.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                super.onFailure(statusCode, headers, error, object);

                // A JSON failure with no body arrives as a null object. The listener then gets a
                // small object with bookingstatuseserror true and mode 1, which tells this call's
                // failure apart from the one in loadAppBookingStatuses, which uses mode 2.
                if (object == null) {
                    JSONObject errorResponse = new JSONObject();
                    try {
                        errorResponse.put("bookingstatuseserror", true);
                        errorResponse.put("mode", 1);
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

    public void loadAppBookingStatuses() throws JSONException {

        // Unlike sendFcfsStatus, this sends form-encoded fields rather than a JSON body.
        JwtRequestHelper.post("appbasebookingstatuses/", authToken, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                listener.onObjectLoaded(object);
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject object) {
                super.onFailure(statusCode, headers, error, object);

                // The null handling matches sendFcfsStatus, but mode is 2, so a listener shared by
                // both calls can tell which one failed.
                if (object == null) {
                    JSONObject errorResponse = new JSONObject();
                    try {
                        errorResponse.put("bookingstatuseserror", true);
                        errorResponse.put("mode", 2);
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

    public void loadBookingStatuses() throws JSONException {

        // Uses bookingInfo.getBookingId() as the path id, so this needs the Timetable constructor.
        JwtRequestHelper.get("basebookingstatuses/" + bookingInfo.getBookingId() + "/", authToken, null, new JsonHttpResponseHandler() {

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

    /**
     * path is relative to "v1/" and is sent unchanged. It should end with "/" like the other
     * paths.
     */
    public void loadBookingStatusesFrom(String path) throws JSONException {

        // path is passed to JwtRequestHelper.get unchanged and no separate params are sent, so any
        // query must already be part of path.
        JwtRequestHelper.get(path, authToken, null, new JsonHttpResponseHandler() {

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
