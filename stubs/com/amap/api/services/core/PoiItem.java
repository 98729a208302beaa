// Stand-in for Amap search (com.amap.api.services.core.PoiItem), not served in the form the code calls.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place found by a POI search. It goes back to the caller in an Intent, so it is Parcelable.
 */
public class PoiItem implements Parcelable {

	private LatLonPoint latLonPoint;

	public PoiItem(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latLonPoint.getLatitude());
		dest.writeDouble(latLonPoint.getLongitude());
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel source) {
			return new PoiItem(new LatLonPoint(source.readDouble(), source.readDouble()));
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
