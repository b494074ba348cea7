package com.qualavex.hhpartner.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.booking.DatedSegment;
import app.booking.Place;
import app.location.PlaceParcel;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverReservationClient;
import com.qualavex.hhpartner.fragments.ReservationFormFragment;
import com.qualavex.hhpartner.g.IndexListener;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.utility.AddressConverter;

import org.json.JSONObject;

/**
 * Lets a driver fill in and submit a reservation form. The form itself is
 * hosted in a ReservationFormFragment.
 */

public class DriverResFormActivity extends BaseActivity implements View.OnClickListener,
        UriListener, IndexListener, JsonObjectListener {
    private ReservationFormFragment form; // Used to fetch the inputs for the new reservation

    private void clearForm() {
        form.clearSelections(); // Use this to reset the form
        Toast.makeText(this, "Cleared form", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a complete form is sent; an incomplete one just shows a toast and keeps its inputs.
     */
    private void submitForm() {
        if (form.isComplete()) {
            DatedSegment dr = form.buildRequest();
            String token = PreferenceStore.getPreferences().
                    getString("JWT_ACCESS_TOKEN", "");
            DriverReservationClient dc = new DriverReservationClient(this,
                    0, token, dr);
            try {
                // An exception from posting is printed and shown as a failed submit; the form keeps
                // its inputs.
                dc.postDriverReservation();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "ERROR: Reservation failed to submit", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Form not complete", Toast.LENGTH_SHORT).show();
        }
    }

    // Forwards received URIs to the form fragment
    @Override
    public void onUriReceived (Uri uri) {
        form.onUriReceived(uri);
    }

    /**
     * Request codes equal the address type that onSelected passes on, 1 for pickup and 2 for
     * dropoff, so the two methods must agree on these values.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 1) { // Pickup
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the result Intent must carry extras holding "PLACE_PARCELABLE";
                // this line dereferences both without a null check.
                PlaceParcel placeParcel = data.getExtras().getParcelable("PLACE_PARCELABLE");
                Place place = AddressConverter.toPlace(placeParcel.getLocation());
                // When the converted address has no name, the parcel's name is used instead, but
                // only if the parcel has a non-empty one.
                if (place.getName().isEmpty() && !placeParcel.getName().isEmpty()) {
                    place.setName(placeParcel.getName());
                    Log.i("driverresform", "getAddress was empty, replaced with place.getName");
                }
                form.setPickup(placeParcel, place);
            } else if (resultCode == 2) {
                // Unable to fetch location
                Log.i("error in driverresform",
                        com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data).getStatusMessage());
            }
        } else if (reqCode == 2) { // Dropoff
            // Same handling as pickup, except that the name substitution is not logged.
            if (resultCode == RESULT_OK) {
                PlaceParcel placeParcel = data.getExtras().getParcelable("PLACE_PARCELABLE");
                Place place = AddressConverter.toPlace(placeParcel.getLocation());
                if (place.getName().isEmpty() && !placeParcel.getName().isEmpty()) {
                    place.setName(placeParcel.getName());
                }
                form.setDropoff(placeParcel, place);
            } else if (resultCode == 2) {
                // Unable to fetch location
                Log.i("error in driverresform",
                        com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data).getStatusMessage());
            }
        }
    }

    // Return to DriverCarpoolActivity
    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished and DriverCarpoolActivity is
        // started on top of it.
        Intent i = new Intent(this, DriverCarpoolActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.driverResFormClearButton:
                clearForm();
                break;
            case R.id.driverResFormSubmitButton:
                submitForm();
                break;
            default:
                // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_res_form);
        // Prime the action buttons
        findViewById(R.id.driverResFormClearButton).setOnClickListener(this);
        findViewById(R.id.driverResFormSubmitButton).setOnClickListener(this);
        // Initialize reservation form fragment, unless one was restored after recreation with the
        // user's inputs, so the form field always points at the fragment on screen.
        form = (ReservationFormFragment) getSupportFragmentManager().findFragmentById(R.id.driverResFormFrame);
        if (form == null) {
            form = ReservationFormFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.driverResFormFrame, form).commit();
        }
    }

    // This method allows for use of a menu item to return to the DriverCarpoolActivity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.carpool_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.carpool_menu_back) {
            Intent i = new Intent(this, DriverCarpoolActivity.class);
            startActivity(i);
        }

        // The back item still falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    // Hide the keyboard when touching outside the bounds of the keyboard
    @Override
    public boolean onTouchEvent(MotionEvent me){

        // Always returns true, so every touch that reaches the activity is consumed here.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();

        if(v != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return true;
    }

    /**
     * The address type doubles as the request code, so onActivityResult can tell a pickup result
     * from a dropoff result.
     */
    @Override
    public void onSelected(int address_type_int) {
        Intent i = new Intent(this, AddressLookupActivity.class);
        i.putExtra("ADDRESS_TYPE", address_type_int);
        startActivityForResult(i, address_type_int);
    }

    /**
     * Shows the failure toast and stays on the form so the user can submit again.
     */
    @Override
    public void onObjectUpdated(JSONObject response) {
        Log.i("DriverResFormActivity", "onFailure was called, bad post: " + response.toString());
        Toast.makeText(this, "ERROR: Reservation failed to submit", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onObjectLoaded(JSONObject response) {
        Log.i("DriverResFormActivity", "onSucess was called, good post");
        Toast.makeText(this, "Reservation successfully submitted", Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, DriverCarpoolActivity.class);
        // finish only marks the activity for closing, so starting the next one afterwards still
        // works and this form is not left underneath it.
        this.finish();
        startActivity(i);
    }
}
