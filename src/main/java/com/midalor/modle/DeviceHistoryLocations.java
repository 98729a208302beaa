/*
 * Response wrapper for a device's location history, holding one LocationInfo per reported point.
 */
package com.midalor.modle;

import java.util.List;

public class DeviceHistoryLocations {
	public int code;
	public boolean success;
	public List<LocationInfo> data;
	
	/**
	 * Inner class, so each LocationInfo instance needs an enclosing DeviceHistoryLocations.
	 */
	public class LocationInfo{
		public  String id;
		public  int deviceId;
		public  String addressTitle;
		public  double[] loc;
		public  String reportedDate;
		public  String type;
		public  int number;
	}
}
