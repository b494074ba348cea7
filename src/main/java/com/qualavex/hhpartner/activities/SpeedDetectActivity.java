package com.qualavex.hhpartner.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.qualavex.hhpartner.fragments.FragmentUtils;

/**
 * Requests location updates from the best enabled provider and reads the speed from each fix.
 */
public class SpeedDetectActivity
        extends BaseActivity
        implements LocationListener {
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentUtils.create();
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // With true, only providers currently enabled are considered.
        String provider = locationManager.getBestProvider(criteria, true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A minTime and minDistance of 0 ask for every fix the provider delivers, without
            // throttling. With location switched off no provider is enabled and none is asked.
            if (provider != null) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
        else {
            // Updates start here only when permission is already granted. Otherwise the user is
            // asked, under request code 11, and onRequestPermissionsResult starts them.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    11);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // getSpeed is in metres per second and is 0.0 when the fix carries no speed.
        float speed = location.getSpeed();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The answer to the request made in onCreate under code 11 starts the updates there
            // skipped.
            case 11:
            {
                if (permissions.length == 1 &&
                        permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int grantResult = grantResults[0];
                    String provider = locationManager.getBestProvider(new Criteria(), true);
                    if (grantResult == PackageManager.PERMISSION_GRANTED && provider != null) {
                        locationManager.requestLocationUpdates(provider, 0, 0, this);
                    }
                }
            }
        }

    }
}
