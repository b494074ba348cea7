// Stand-in for Google Play services' CameraUpdate (maps are not available here): a new target, a
// bounds to centre on, a new zoom or a zoom step, applied to the camera by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final Float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, LatLngBounds bounds, Float zoom, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition camera) {
        LatLng newTarget = camera.target;
        if (target != null) {
            newTarget = target;
        } else if (bounds != null) {
            // Only centres on the bounds and keeps the zoom, while the real update also zooms so
            // that the bounds fit the view.
            newTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        }
        float newZoom = zoom != null ? zoom : camera.zoom + zoomBy;
        return CameraPosition.fromLatLngZoom(newTarget, newZoom);
    }
}
