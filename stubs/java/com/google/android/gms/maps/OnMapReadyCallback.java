// Stand-in for Google Play services' OnMapReadyCallback (maps are not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
