/*
 * Lets the host ask either map fragment to reload the device location.
 */
package com.midalor.fragment.map;

/**
 * 地图回调函数
 */
public interface IMapCallback {
	void refreshMap();
}
