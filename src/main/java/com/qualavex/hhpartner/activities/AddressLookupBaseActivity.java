/*
 * Full-screen place search. onCreate builds a GoogleApiClient once, and onStart/onStop connect and
 * disconnect it. Each onConnected attaches a PlaceAutocompleteAdapter limited to the New York
 * bounds. Text typed in the toolbar SearchView runs the adapter's filter. Tapping a prediction
 * fetches its details by place id, and placeResultCallback returns them to the caller as a
 * PlaceParcel with RESULT_OK and finishes the screen. The adapter exists only after the client
 * connects, so filtering and item clicks depend on that order.
 */
package com.qualavex.hhpartner.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.location.PlaceParcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.adapter.PlaceAutocompleteAdapter;

public class AddressLookupBaseActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = "LookupBaseActivity";
    /**
     * Assigned only in onConnected. It holds the predictions shown in listView, and both query
     * callbacks run its filter.
     */
    protected ArrayAdapter adapter;
    protected ListView listView;
    // Bounds for the New York, NY area
    private static final LatLngBounds.Builder NEW_YORK_BOUNDS_BUILDER;

    static {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(40.477399, -73.700009));
        builder.include(new LatLng(40.917577, -74.25909));
        // The builder is kept rather than a built LatLngBounds, and build() is called again on
        // every connect.
        NEW_YORK_BOUNDS_BUILDER = builder;
    }

    /**
     * Connection to Google Play services used for the place lookups.
     */
    protected GoogleApiClient apiClient;
    /**
     * Created in the instance initializer, so it already exists when onCreate wires the list click
     * that uses it.
     */
    private ResultCallback<PlaceBuffer> placeResultCallback;

    {
        placeResultCallback = new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // On failure the buffer is released and nothing is returned, so the screen stays
                // open for another choice.
                if (!places.getStatus().isSuccess()) {
                    Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                    places.release();
                    return;
                }
                // Selecting the first place in the buffer.
                final Place place = places.get(0);
                Intent data = new Intent();
                // The caller reads the chosen place from the "PLACE_PARCELABLE" extra: id, name,
                // address and coordinates.
                data.putExtra("PLACE_PARCELABLE", new PlaceParcel(place.getId(), String.valueOf(place.getName()), String.valueOf(place.getAddress()), place.getLatLng()));
                setResult(Activity.RESULT_OK, data);
                // finish() only schedules the close, so the place can still be read for the log
                // before the buffer is released.
                finish();
                Log.i(TAG, "Place details received: " + place.getName());
                places.release();
            }
        };
    }

    /**
     * Read from the ADDRESS_TYPE extra. Values 1 to 4 choose the search hint (pickup, dropoff,
     * home, work). It stays 0 without extras, and 0 or any other value leaves the hint unset.
     */
    private int addressType;

    // Attaches the place autocomplete adapter to the list.
    @Override
    public void onConnected(Bundle bundle){
        // Runs on every successful connect. onStart reconnects after each onStop, so returning to
        // the screen replaces the adapter and clears any predictions shown before.
        adapter = new PlaceAutocompleteAdapter(this,
                apiClient, NEW_YORK_BOUNDS_BUILDER.build(), null);
        listView.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a single client per activity instance, even though onCreate may add
        // listeners only this once.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(com.google.android.gms.location.LocationServices.API);
            builder.addApi(Places.GEO_DATA_API);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            apiClient = builder.build();
        }
        setContentView(R.layout.activity_address_lookup_base);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Bundle.getInt returns 0 when the key is missing, so an intent without ADDRESS_TYPE
            // falls through every hint case.
            addressType = extras.getInt("ADDRESS_TYPE");
        }
        listView = (ListView) findViewById(R.id.listViewBase);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, String.valueOf(position));
                // The cast requires the adapter's items to be AutocompletePrediction objects, so a
                // different adapter type would fail here.
                final com.google.android.gms.location.places.AutocompletePrediction item = (com.google.android.gms.location.places.AutocompletePrediction) adapter.getItem(position);
                final String placeId = item.getPlaceId();
                Log.i(TAG, "Autocomplete item selected: " + item.getPrimaryText(null));
                // The lookup is asynchronous. The result arrives later in placeResultCallback,
                // which alone decides whether the screen closes.
                Places.GeoDataApi.getPlaceById(apiClient, placeId)
                        .setResultCallback(placeResultCallback);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_address_lookup_base);
        setSupportActionBar(toolbar);
        // The built-in home/up button and title are turned off, so the toolbar's own navigation
        // icon below is the only back control.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The navigation icon is set by hand and routed to onBackPressed, which leaves without
        // setting a result.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        ImageView image = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        image.setVisibility(View.GONE);
        image.setVisibility(View.INVISIBLE);
        // Integer.MAX_VALUE removes the SearchView's width cap so it can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText text = (EditText) searchView.findViewById( R.id.search_src_text);
        text.setHintTextColor(getResources().getColor(R.color.md_white_1000));
        // For example, ADDRESS_TYPE 2 shows the dropoff hint, while 0 shows no hint text.
        switch (addressType){
            case 1:
                text.setHint(getResources().getString(R.string.set_pickup_location));
                break;
            case 2:
                text.setHint(getResources().getString(R.string.set_dropoff_location));
                break;
            case 3: text.setHint(getResources().getString(R.string.set_home_location));
                break;
            case 4: text.setHint(getResources().getString(R.string.set_work_location));
                break;
        }
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expanding and un-iconifying right away opens the field as soon as the menu is built, so
        // the user can type without first tapping the icon.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Non-empty text filters and shows the list. Clearing the field hides the list
                // instead of filtering on an empty string.
                if(!newText.isEmpty()) {
                    adapter.getFilter().filter(newText);
                    listView.setVisibility(View.VISIBLE);
                }
                else{
                    listView.setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the SearchView's default handling in place after this
                // listener runs.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting reruns the same filter and does not pick a result. A place is only
                // chosen by tapping a list item.
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        apiClient.isConnected();
    }

    @Override
    protected void onStart() {
        // Paired with apiClient.disconnect() in onStop.
        apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with connect in onStart. The next start triggers onConnected
        // again, and with it a new adapter.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Shows the ConnectionResult error code. No retry or resolution is attempted.
        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + result.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
