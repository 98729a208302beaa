// Stand-in for Amap search (com.amap.api.services.core.LatLonPoint), not served in the form the code calls.
package com.amap.api.services.core;

/**
 * A point in degrees, as the search classes take and give it.
 */
public class LatLonPoint {

	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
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
