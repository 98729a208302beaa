// Stand-in for Amap search (com.amap.api.services.geocoder.GeocodeSearch), not served in the form the code calls.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Reverse geocoding. Amap's address service is not reachable, so the address of a point is the
 * text of its coordinates; it arrives on the main thread with rCode 0 (success).
 */
public class GeocodeSearch {

	/** The query's point is in Amap (GCJ-02) coordinates. */
	public static final String AMAP = "autonavi";

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		String address = String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude());
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
