/*
 * Holds a driver id with one longitude and one latitude; nothing changes them after construction.
 */
package app.booking;

/**
 * The constructor keeps longitude and latitude in separate fields alongside the id.
 */
public class DriverLocation {
    private double longitude;
    private int id;
    private double latitude;

    /**
     * The arguments come longitude first, then latitude, the reverse of the
     * latitude-then-longitude order that LatLng's constructor takes.
     */
    public DriverLocation(int id, double longitude, double latitude) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
