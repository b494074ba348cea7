/*
 * Requests driver positions for the current location and filter, and keeps the latest reply as a
 * table keyed by driver id. The request object gets this tracker as its JSON listener, so a reply
 * comes into onObjectLoaded. That method rebuilds the table and posts a "driver_location_list"
 * event, after which subscribers read the table through getDriverLocations.
 */
package com.qualavex.hhpartner.location;

import com.loopj.android.http.RequestHandle;

import com.google.android.gms.maps.model.LatLng;
import com.qualavex.hhpartner.api.DriverLocationRequest;
import com.qualavex.hhpartner.bus.MainThreadBus;
import com.qualavex.hhpartner.bus.NamedEvent;
import com.qualavex.hhpartner.g.JsonObjectListener;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationTracker implements JsonObjectListener {

    private com.qualavex.hhpartner.api.DriverLocationTracker locationRequest;
    private RequestHandle activeRequest;
    private Hashtable<Integer, LatLng> driverLocations;


    public DriverLocationTracker(String filterStr) {
        driverLocations = new Hashtable<>();

        locationRequest = new com.qualavex.hhpartner.api.DriverLocationTracker(this, filterStr);
    }

    /** Sets the location and reloads driver locations, replacing any active request */
    public void sendLocation(LatLng driverLocation) {
        locationRequest.setLocation(driverLocation);
        try {
            // If loadDriverLocation throws, activeRequest still holds the handle that was just
            // cancelled.
            if (activeRequest != null) {
                activeRequest.cancel(true);
                activeRequest = locationRequest.loadDriverLocation();
            } else {
                activeRequest = locationRequest.loadDriverLocation();
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public void onObjectLoaded(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("results")) {
            try {
                JSONArray driverLocationList = jsonObject.getJSONArray("results");
                // A fresh table is swapped in rather than the old one cleared, so a table returned
                // earlier by getDriverLocations keeps its old entries; a JSONException partway
                // through leaves this partial table in place and posts no event.
                driverLocations = new Hashtable<>();
                for (int i = 0; i < driverLocationList.length(); i++) {
                    JSONObject object = (JSONObject) driverLocationList.get(i);
                    if (object.has("driver") && object.has("longitude") && object.has("latitude")) {
                        LatLng driverLocation = new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
                        // A repeated driver id overwrites the earlier one, so the last entry in
                        // the list wins.
                        driverLocations.put(object.getInt("driver"), driverLocation);
                    }
                }
                MainThreadBus.getInstance().post(new NamedEvent("driver_location_list"));
            } catch (JSONException e) {

            }
        }
    }

    public Hashtable<Integer, LatLng> getDriverLocations() {
        return driverLocations;
    }

    @Override
    public void onObjectUpdated(JSONObject jsonObject) {}
}
