package com.qualavex.hhpartner.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.location.PlaceParcel;

import com.google.android.gms.common.api.j_2;
import com.google.android.gms.location.places.d_2;
import com.google.android.gms.location.places.e_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONObject;

/**
 * Inherits the search toolbar, the suggestion list and the Play services client from
 * AddressLookupBaseActivity. A chosen place is returned under the PLACE_PARCELABLE extra with
 * RESULT_OK, and the activity then finishes.
 */
public class AddressLookupActivity extends AddressLookupBaseActivity implements JsonObjectListener {
    // Bounds for the New York, NY area
    static {
        LatLngBounds.a_2 LatLngBuilder = new LatLngBounds.a_2();
        LatLngBuilder.a(new LatLng(40.477399, -73.700009));
        LatLngBuilder.a(new LatLng(40.917577, -74.25909));
    }

    {
        new j_2<e_2>() {
            @Override
            public void a(e_2 places) {
                if (!places.G().J()) {
                    Log.e("AddressLookupActivity", "Place query did not complete. Error: " + places.G().toString());
                    places.release();
                    return;
                }
                // Selecting the first place in the buffer.
                final d_2 place = places.get(0);
                Intent data = new Intent();
                data.putExtra("PLACE_PARCELABLE", new PlaceParcel(place.getId(), String.valueOf(place.getName()), String.valueOf(place.E()), place.F()));
                setResult(Activity.RESULT_OK, data);
                finish();
                Log.i("AddressLookupActivity", "Place details received: " + place.getName());
                places.release();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All layout, client and listener setup happens in the base class, so this call has to
        // stay.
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
