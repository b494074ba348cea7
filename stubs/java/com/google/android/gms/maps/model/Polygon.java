// Stand-in for Google Play services' Polygon (maps are not available here): keeps its points and
// stroke.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private float strokeWidth = 10.0f;
    private int strokeColor = 0xff000000;

    public Polygon(PolygonOptions options) {
        this.points = options.getPoints();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }
}
