/*
 * Builds a services-package LatLonPoint from a maps2d LatLng, carrying latitude and longitude over
 * unchanged.
 */
package com.midalor.util.gaode;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图工具类
 * 
 */
public class AMapUtil {

	/**
	 * 把LatLng对象转化为LatLonPoint对象
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}
}
