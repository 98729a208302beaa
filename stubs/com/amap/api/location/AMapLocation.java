// Stand-in for the old Amap location API (com.amap.api.location.AMapLocation), not served in the form the code calls.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * A fix with Amap's additions: its error (0 for none) and the city it lies in. The stand-in's
 * fixes come from Android's LocationManager, which names no city, so city and city code are empty.
 */
public class AMapLocation extends Location {

	private AMapLocException exception = new AMapLocException(0);
	private String city = "";
	private String cityCode = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
