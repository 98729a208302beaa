// Stand-in for Amap search (com.amap.api.services.route.WalkPath), not served in the form the code calls.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One walk path: the points it goes through, start and target included.
 */
public class WalkPath {

	private List<LatLonPoint> polyline;

	WalkPath(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
