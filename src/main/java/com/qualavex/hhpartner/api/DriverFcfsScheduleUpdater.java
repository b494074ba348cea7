/*
 * Reads and writes one driver's weekly fcfs schedule at driverfcfsschedule/{driverId}/ through
 * JwtMutationHelper. loadFcfsSchedule sends no parameters, so either constructor serves it.
 * updateFcfsSchedule sends scheduleParams, which only the four-argument constructor fills, by
 * turning an hour map into form fields. Both methods report a parsed success object to
 * onObjectLoaded and a JSON failure body to onObjectUpdated, each after the handler's super call.
 */
package com.qualavex.hhpartner.api;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

import com.qualavex.hhpartner.g.JsonObjectListener;

public class DriverFcfsScheduleUpdater {

    private int driverId;
    /**
     * This is null unless the four-argument constructor got a non-null map. updateFcfsSchedule
     * passes it as it is, so after the three-argument constructor the put gets null parameters.
     */
    private RequestParams scheduleParams;
    private String authToken;
    private JsonObjectListener listener;

    public DriverFcfsScheduleUpdater(JsonObjectListener listener, String authToken, int driverId) {
        this.listener = listener;
        this.authToken = authToken;
        this.driverId = driverId;
    }

    public void updateFcfsSchedule() throws JSONException {

        // This uses the same path as loadFcfsSchedule; only the verb and the parameters differ.
        JwtMutationHelper.put("driverfcfsschedule/" + driverId + "/", authToken, scheduleParams,
                new JsonHttpResponseHandler() {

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
        });
    }

    public void loadFcfsSchedule() throws JSONException {

        JwtMutationHelper.get("driverfcfsschedule/" + driverId + "/", authToken, null,
                new JsonHttpResponseHandler() {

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
        });
    }

    /**
     * For each day from monday to sunday, the map is expected to hold an hour in <day>_from, an
     * hour in <day>_to and a flag in <day>_off. A null map leaves scheduleParams null.
     */
    public DriverFcfsScheduleUpdater(JsonObjectListener listener, String authToken,
                                     int driverId, HashMap<String, Integer> fcfsSchedule) {
        this.listener = listener;
        this.authToken = authToken;
        this.driverId = driverId;

        if (fcfsSchedule != null) {
            this.scheduleParams = new RequestParams();

            // An end hour of 24 is sent as 23:59:59
            this.scheduleParams.put("monday_from", fcfsSchedule.get("monday_from") + ":00:00");
            // Each _to key must be present, because == unboxes the Integer. Other hours get :00:00
            // with no zero padding: from 8 gives 8:00:00, to 17 gives 17:00:00, and to 24 gives
            // 23:59:59.
            this.scheduleParams.put("monday_to", fcfsSchedule.get("monday_to") == 24 ?
                    (fcfsSchedule.get("monday_to") - 1) + ":59:59" : fcfsSchedule.get("monday_to") + ":00:00");
            // Only an off value of exactly 1 becomes true; 0 or any other number sends false. The
            // key must be present, for the same unboxing reason.
            this.scheduleParams.put("monday_off", fcfsSchedule.get("monday_off") == 1);

            // Tuesday through sunday repeat monday's three conversions, each day with its own
            // keys.
            this.scheduleParams.put("tuesday_from", fcfsSchedule.get("tuesday_from") + ":00:00");
            this.scheduleParams.put("tuesday_to", fcfsSchedule.get("tuesday_to") == 24 ?
                    (fcfsSchedule.get("tuesday_to") - 1) + ":59:59" : fcfsSchedule.get("tuesday_to") + ":00:00");
            this.scheduleParams.put("tuesday_off", fcfsSchedule.get("tuesday_off") == 1);

            this.scheduleParams.put("wednesday_from", fcfsSchedule.get("wednesday_from") + ":00:00");
            this.scheduleParams.put("wednesday_to", fcfsSchedule.get("wednesday_to") == 24 ?
                    (fcfsSchedule.get("wednesday_to") - 1) + ":59:59" : fcfsSchedule.get("wednesday_to") + ":00:00");
            this.scheduleParams.put("wednesday_off", fcfsSchedule.get("wednesday_off") == 1);

            this.scheduleParams.put("thursday_from", fcfsSchedule.get("thursday_from") + ":00:00");
            this.scheduleParams.put("thursday_to", fcfsSchedule.get("thursday_to") == 24 ?
                    (fcfsSchedule.get("thursday_to") - 1) + ":59:59" : fcfsSchedule.get("thursday_to") + ":00:00");
            this.scheduleParams.put("thursday_off", fcfsSchedule.get("thursday_off") == 1);

            this.scheduleParams.put("friday_from", fcfsSchedule.get("friday_from") + ":00:00");
            this.scheduleParams.put("friday_to", fcfsSchedule.get("friday_to") == 24 ?
                    (fcfsSchedule.get("friday_to") - 1) + ":59:59" : fcfsSchedule.get("friday_to") + ":00:00");
            this.scheduleParams.put("friday_off", fcfsSchedule.get("friday_off") == 1);

            this.scheduleParams.put("saturday_from", fcfsSchedule.get("saturday_from") + ":00:00");
            this.scheduleParams.put("saturday_to", fcfsSchedule.get("saturday_to") == 24 ?
                    (fcfsSchedule.get("saturday_to") - 1) + ":59:59" : fcfsSchedule.get("saturday_to") + ":00:00");
            this.scheduleParams.put("saturday_off", fcfsSchedule.get("saturday_off") == 1);

            this.scheduleParams.put("sunday_from", fcfsSchedule.get("sunday_from") + ":00:00");
            this.scheduleParams.put("sunday_to", fcfsSchedule.get("sunday_to") == 24 ?
                    (fcfsSchedule.get("sunday_to") - 1) + ":59:59" : fcfsSchedule.get("sunday_to") + ":00:00");
            this.scheduleParams.put("sunday_off", fcfsSchedule.get("sunday_off") == 1);

            // The driver id is sent in the body as well as in the path.
            this.scheduleParams.put("driver", driverId);
        }
    }
}
