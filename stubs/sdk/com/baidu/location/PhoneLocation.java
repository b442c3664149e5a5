/*
 * Stand-in for a position fix of the location SDK, which no registry serves. It is not the
 * vendor's class: it holds only what the app's map wrapper reads.
 */
package com.baidu.location;

/**
 * Where the phone is, in degrees.
 */
public class PhoneLocation {

	private final double latitude;
	private final double longitude;

	PhoneLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
