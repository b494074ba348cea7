// Stand-in for Google Play services' CameraUpdateFactory (maps are not available here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, null, 1.0f);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, null, null, amount);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, null, zoom, 0.0f);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null, null, 0.0f);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, null, zoom, 0.0f);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The padding is dropped, unlike the real update, which keeps that margin clear around the
        // bounds.
        return new CameraUpdate(null, bounds, null, 0.0f);
    }
}
