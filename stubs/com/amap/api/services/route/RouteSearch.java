// Stand-in for Amap search (com.amap.api.services.route.RouteSearch), not served in the form the code calls.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Route planning. Amap's road data is not reachable, so a walk goes straight from the start to
 * the target: one path of those two points. It arrives on the main thread with rCode 0 (success).
 */
public class RouteSearch {

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		FromAndTo fromAndTo = query.getFromAndTo();
		List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
		polyline.add(fromAndTo.getFrom());
		polyline.add(fromAndTo.getTo());
		List<WalkPath> paths = new ArrayList<WalkPath>();
		paths.add(new WalkPath(polyline));
		final WalkRouteResult result = new WalkRouteResult(paths, fromAndTo.getFrom(), fromAndTo.getTo());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(result, 0);
				}
			}
		});
	}

	public static class FromAndTo {

		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	/**
	 * A walk from one point to another. The mode (0 one route, 1 several) doesn't change the
	 * stand-in's single straight path.
	 */
	public static class WalkRouteQuery {

		private FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
