// Stand-in for the old Amap location API (com.amap.api.location.AMapLocationListener), not served in the form the code calls.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes that LocationManagerProxy hands on.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
