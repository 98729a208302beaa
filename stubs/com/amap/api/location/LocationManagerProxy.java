// Stand-in for the old Amap location API (com.amap.api.location.LocationManagerProxy), not served in the form the code calls.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Amap's location entry. The stand-in hands on the last fix of Android's LocationManager (GPS, else
 * network) once, on the main thread, to each listener that asks, unless it is removed before then.
 */
public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * minTime -1 asks for a single fix; the stand-in gives one whatever minTime and minDistance say.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return;
		}
		final AMapLocation location = new AMapLocation(fix);
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.remove(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
		instance = null;
	}
}
