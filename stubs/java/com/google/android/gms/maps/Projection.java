// Stand-in for Google Play services' Projection (maps are not available here): Web Mercator
// pixels at the camera's zoom, with the camera target at the given screen point.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double originX;
    private final double originY;

    /**
     * Assumes a flat, north-up camera, while the real projection also takes tilt and bearing into
     * account.
     */
    Projection(CameraPosition camera, int centerX, int centerY) {
        worldSize = 256 * Math.pow(2, camera.zoom);
        originX = worldX(camera.target) - centerX;
        originY = worldY(camera.target) - centerY;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location) - originX),
                (int) Math.round(worldY(location) - originY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x + originX) / worldSize;
        double y = (point.y + originY) / worldSize;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, x * 360 - 180);
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180) / 360 * worldSize;
    }

    private double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
