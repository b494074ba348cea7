/*
 * Mutable map point that keeps latitude and longitude as separate doubles next to a LatLng,
 * together with a zip code and a driver count.
 */
package com.qualavex.hhpartner.h;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker {
	private double latitude;
	private double longitude;
	/**
	 * The zip code and the driver count stay 0 until set.
	 */
	private int zipcode;
	private int driverCount;
	/**
	 * Stored apart from latitude and longitude, so setting one side does not update the other, and
	 * callers must keep them consistent.
	 */
	private LatLng location;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getDriverCount() {
		return driverCount;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setDriverCount(int driverCount) {
		this.driverCount = driverCount;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
