// Stand-in for Google Play services' FusedLocationProviderApi (Play services are not available
// here): hands on to the platform LocationManager's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        // Uses only the GPS provider and the request's interval, ignoring the priority and fastest
        // interval that the fused provider weighs.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                }, Looper.getMainLooper());
    }

    public Location getLastLocation(GoogleApiClient client) {
        // Only GPS's last fix, not a fused one.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
