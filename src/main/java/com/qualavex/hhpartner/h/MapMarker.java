package com.qualavex.hhpartner.h;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker {
	private double latitude;
	private double longitude;
	/**
	 * Row and column stay 0 until set.
	 */
	private int row;
	private int column; 
	/**
	 * Set independently of latitude and longitude; nothing keeps the two in step.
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

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
