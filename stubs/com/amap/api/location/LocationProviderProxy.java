// Stand-in for the old Amap location API (com.amap.api.location.LocationProviderProxy), not served in the form the code calls.
package com.amap.api.location;

/**
 * The location providers' names.
 */
public class LocationProviderProxy {

	/** Amap's network location. */
	public static final String AMapNetwork = "lbs";
}
