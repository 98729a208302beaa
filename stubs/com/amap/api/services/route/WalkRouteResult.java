// Stand-in for Amap search (com.amap.api.services.route.WalkRouteResult), not served in the form the code calls.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * The walk paths found from a start to a target.
 */
public class WalkRouteResult {

	private List<WalkPath> paths;
	private LatLonPoint startPos;
	private LatLonPoint targetPos;

	WalkRouteResult(List<WalkPath> paths, LatLonPoint startPos, LatLonPoint targetPos) {
		this.paths = paths;
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
