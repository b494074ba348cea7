// Stand-in for Google Play services' Marker (maps are not available here): a marker kept in its
// map's list until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> markers;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(MarkerOptions options, List<Marker> markers) {
        this.options = options;
        this.markers = markers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        markers.remove(this);
    }
}
