/*
 * Sends booking-status calls through AuthJsonApi and passes each JSON reply to a
 * JsonObjectListener: onObjectLoaded on success, onObjectUpdated on failure. Each of the three
 * constructors prepares different state. The Schedule constructor fills booking and the form
 * params used by loadCurrentBookingStatuses and loadBookingStatuses. The five-argument constructor
 * builds the JSON entity that sendFcfsStatus sends. The token-only constructor sets just the
 * listener and token, which is all that loadBookingStatus and loadDriverList read. On a failure
 * with no JSON body, the two posting methods pass a small flag object to the listener instead of
 * null.
 */
package com.qualavex.hhpartner.api;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.Schedule;
import cz.msebera.android.httpclient.Header;
import com.qualavex.hhpartner.g.JsonObjectListener;

public class BookingStatusRequest {

    /**
     * Set only by the Schedule constructor. loadCurrentBookingStatuses reads its booking id, so
     * with either other constructor that method throws NullPointerException.
     */
    private Schedule booking;

    private JsonObjectListener callback;

    /**
     * Form fields for loadBookingStatuses. Only the Schedule constructor creates them; the other
     * constructors leave this null.
     */
    private com.loopj.android.http.RequestParams params;

    private String token;

    /**
     * JSON body for sendFcfsStatus. Only the five-argument constructor sets it, and it stays null
     * if building the body threw.
     */
    private cz.msebera.android.httpclient.entity.StringEntity entity;

    public BookingStatusRequest(JsonObjectListener callback, Schedule booking, String token) {

        this.token = token;

        this.callback = callback;

        this.booking = booking;

        this.params = new com.loopj.android.http.RequestParams();

        // getBookingId() also supplies the path segment in loadCurrentBookingStatuses.
        this.params.put("booking", booking.getBookingId());

        this.params.put("status", booking.getStatus());

    }

    /**
     * Leaves booking, params and entity null. Only loadBookingStatus and loadDriverList have
     * everything they need from this constructor.
     */
    public BookingStatusRequest(JsonObjectListener callback, String token) {

        this.callback = callback;
        this.token = token;

    }

    public void loadCurrentBookingStatuses() throws JSONException {

        // GET with no params and the id in the path. For example, a booking id of 12 fetches
        // bookingstatuses/12/.
        AuthJsonApi.sendAuthorized("bookingstatuses/"+ booking.getBookingId() + "/",
                token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                callback.onObjectLoaded(response);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                callback.onObjectUpdated(response);

                super.onFailure(statusCode, headers, throwable, response);

            }

        });

    }

    public void loadBookingStatuses() throws JSONException {

            // Despite its name, this method posts: it sends the Schedule's booking and status as
            // form fields to bookingstatuses/.
            AuthJsonApi.sendAuthorizedPost("bookingstatuses/",
                    token, this.params, new com.loopj.android.http.JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            callback.onObjectLoaded(response);

                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                            super.onFailure(statusCode, headers, throwable, response);

                            // Without a JSON error body, report a generic error object instead
                            if (response == null) {

                                JSONObject object = new JSONObject();

                                try {

                                    object.put("bookingstatuseserror", true);
                                    // mode 1 marks this fallback as coming from
                                    // loadBookingStatuses. sendFcfsStatus uses mode 0, so one
                                    // shared listener can tell which call failed.
                                    object.put("mode", 1);

                                } catch (Exception e) {

                                }

                                callback.onObjectUpdated(object);

                            } else {

                                callback.onObjectUpdated(response);

                            }

                        }

                    });

        }

    /**
     * Builds the body once. For example, reserveId 5, driverId 9 and statusId 1 give
     * {"booking":{"reserve":5,"driver":9},"status":1}, and JSONObject does not fix key order. If
     * either exception is thrown it is dropped, and entity stays null.
     */
    public BookingStatusRequest(JsonObjectListener callback, int reserveId, int driverId, int statusId, String token) {

        this.token = token;
        this.callback = callback;

        try {

            JSONObject bookingObject = new JSONObject();

            bookingObject.put("reserve", reserveId);
            bookingObject.put("driver", driverId);

            JSONObject object = new JSONObject();

            object.put("booking", bookingObject);
            object.put("status", statusId);

            this.entity = new cz.msebera.android.httpclient.entity.StringEntity(object.toString());

        } catch (JSONException e) {

        } catch (UnsupportedEncodingException e) {

        }

    }


    public void sendFcfsStatus() throws JSONException {

        // The body goes as entity, which is null if the five-argument constructor was not used or
        // its JSON building threw.
        AuthJsonApi.sendJsonAuthorized(null,"fcfsbookingstatuses/",
                token, entity, new com.loopj.android.http.JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        callback.onObjectLoaded(response);

                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

                        super.onFailure(statusCode, headers, throwable, response);

                        // Without a JSON error body, report a generic error object instead
                        if (response == null) {

                            JSONObject object = new JSONObject();

                            try {

                                object.put("bookingstatuseserror", true);
                                // mode 0 identifies the sendFcfsStatus fallback, as opposed to
                                // mode 1 from loadBookingStatuses.
                                object.put("mode", 0);

                            } catch (Exception e) {

                            }

                            callback.onObjectUpdated(object);

                        } else {

                            callback.onObjectUpdated(response);

                        }

                    }

                    // A failure whose body is not JSON ends here, and the listener is not called,
                    // unlike in the JSON failure override above.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                });

    }

    /**
     * url is a relative path, used as given with no params. Passing bookingstatuses/12/ makes the
     * same call as loadCurrentBookingStatuses for booking 12, but without needing a Schedule.
     */
    public void loadBookingStatus(String url) throws JSONException {

    AuthJsonApi.sendAuthorized(url, token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            callback.onObjectLoaded(response);

            super.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

            callback.onObjectUpdated(response);

            super.onFailure(statusCode, headers, throwable, response);

        }
    });
}

/**
 * Reads only the token and the listener, so it works after any of the three constructors.
 */
public void loadDriverList() throws JSONException {

    AuthJsonApi.sendAuthorized("bookingstatusdriverlist/",
            token, null, new com.loopj.android.http.JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            callback.onObjectLoaded(response);

            super.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

            callback.onObjectUpdated(response);

            super.onFailure(statusCode, headers, throwable, response);

        }
    });

}


}
