/*
 * Calls "driverreservations/" through JsonApiClient: a GET lists reservations and a JSON POST
 * creates one. The constructor turns a DatedSegment into a StringEntity body once, using
 * placeObject for both ends of the trip. postDriverReservation sends whatever body was produced. A
 * null reservation suits an instance used only for fetching.
 */
package com.qualavex.hhpartner.api;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.booking.DatedSegment;
import app.booking.Place;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Loads the driver's carpool reservations and posts a new one. Only a non-null reservation builds
 * the payload that postDriverReservation sends.
 */
public class DriverReservationClient {

    private int start;
    private String authToken;
    private StringEntity payload;
    private JsonObjectListener listener;

    /**
     * Builds the body from reservation, for example {"loc_from":{...},"loc_to":{...},
     * "date":"2020-05-01T14:30:00","price":20.0,"seats":2}. The date is written in UTC, in the
     * format the list replies use.
     */
    public DriverReservationClient(JsonObjectListener listener, int start, String authToken,
                                   DatedSegment reservation) {
        this.listener = listener;
        this.start = start;
        this.authToken = authToken;

        // With a null reservation, payload stays null, and postDriverReservation passes that null
        // body on.
        if (reservation != null) {
            try {
                SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // Setting UTC makes the text independent of the device time zone. A moment shown
                // as 16:30 in a UTC+2 zone is written as 14:30.
                timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                JSONObject payloadObject = new JSONObject();
                payloadObject.put("loc_from", placeObject(reservation.getOrigin()));
                payloadObject.put("loc_to", placeObject(reservation.getDestination()));
                payloadObject.put("date", timestampFormat.format(reservation.getDate()));
                payloadObject.put("price", reservation.getFare().getAmount());
                // If a latitude, longitude or price is NaN or infinite, JSONObject.put throws
                // JSONException. The catch below then leaves payload null.
                payloadObject.put("seats", reservation.getCount());
                // On JSONException or UnsupportedEncodingException, payload stays null.
                this.payload = new StringEntity(payloadObject.toString());
            } catch (JSONException | UnsupportedEncodingException e) {
                // Do nothing
            }
        }
    }

    /**
     * Builds the nested object used for both loc_from and loc_to. A null place throws
     * NullPointerException here. The constructor catches only JSON and encoding exceptions, so
     * that exception reaches whoever builds the client.
     */
    private static JSONObject placeObject(Place place) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", place.getName());
        object.put("address", place.getAddress());
        object.put("city", place.getCity());
        object.put("state", place.getState());
        object.put("latitude", place.getLatitude());
        object.put("longitude", place.getLongitude());
        return object;
    }

    public void fetchDriverReservations() throws JSONException {

        JsonApiClient.get("driverreservations/", authToken, null, new ListenerResponseHandler(listener));
    }

    public void postDriverReservation() throws JSONException {

        // A null Context is passed. The body is the payload built from the reservation.
        JsonApiClient.postJson(null, "driverreservations/", authToken, payload, new ListenerResponseHandler(listener));
    }
}
