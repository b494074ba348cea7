/*
 * Address search screen that takes its whole lookup flow from AddressLookupBaseActivity: the Play
 * services connection, the autocomplete list and the place result. It also takes JSON object
 * callbacks through JsonObjectListener. onCreate only calls through to the base class, so the
 * layout, toolbar and search setup all come from there.
 */
package com.qualavex.hhpartner.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.location.PlaceParcel;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONObject;

public class AddressLookupActivity extends AddressLookupBaseActivity implements JsonObjectListener {
    // Bounds for the New York, NY area
    static {
        // LatLngBounds.Builder grows to the smallest box holding every included point, so these
        // two opposite corners define the whole box.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(new LatLng(40.477399, -73.700009));
        boundsBuilder.include(new LatLng(40.917577, -74.25909));
    }

    {
        // Handles a place-details response the same way as the callback in the base class.
        new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // A failed query still holds a buffer, so it is released before returning and no
                // result is set.
                if (!places.getStatus().isSuccess()) {
                    Log.e("AddressLookupActivity", "Place query did not complete. Error: " + places.getStatus().toString());
                    places.release();
                    return;
                }
                // Selecting the first place in the buffer.
                final Place place = places.get(0);
                Intent data = new Intent();
                // String.valueOf turns the CharSequence name and address into Strings, and a null
                // value becomes the text "null".
                data.putExtra("PLACE_PARCELABLE", new PlaceParcel(place.getId(), String.valueOf(place.getName()), String.valueOf(place.getAddress()), place.getLatLng()));
                setResult(Activity.RESULT_OK, data);
                finish();
                Log.i("AddressLookupActivity", "Place details received: " + place.getName());
                // The buffer is released only after the place has been read and logged, because
                // place data taken from the buffer is not meant to be used once it is released.
                places.release();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        if(object != null) {
            if(object.has("name") && object.has("address") && object.has("zip") &&
                    object.has("city") && object.has("state") && object.has("latitude")
                    && object.has("longitude")){

            }
        }
    }

    @Override
    public void onObjectUpdated(JSONObject object) {

    }
}
