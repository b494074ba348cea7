/*
 * Serializable description of a route: origin, destination, airline, an int seat grid, and
 * nullable distance and duration. Every member only stores or returns a field, and ignoreCount
 * discards its argument.
 */
package com.qualavex.hhpartner.h;

import java.io.Serializable;

public class RouteDetails implements Serializable {
	private String origin;
	private String destination;
	private String airline;
	/**
	 * The array is stored and returned by reference, so changes made through either side show up
	 * in the other.
	 */
	private int[][] seatMap;

	/**
	 * Boxed, so both values are null until set.
	 */
	private Double distance;
	private Double durationHours;

	public void setSeatMap(int[][] seatMap) {
		this.seatMap = seatMap;
	}

	public int[][] getSeatMap() {
		return seatMap;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public Double getDurationHours() {
		return durationHours;
	}

	public String getAirline() {
		return airline;
	}

	public String getOrigin() {
		return origin;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public String getDestination() {
		return destination;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDurationHours(Double durationHours) {
		this.durationHours = durationHours;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	// Accepts a count without storing it.
	public void ignoreCount(Integer count) {
	}
}
