/*
 * Response wrapper for a device's latest location; data holds one DeviceLocation with address
 * parts, coordinates and report time.
 */
package com.midalor.modle;

/** 设备定位信息
 *
 */
public class DeviceLocationInfo {

	public int code;
	public boolean success;
	public DeviceLocation data;

	public class DeviceLocation {
		public String district;
		public String online;
		public String city;
		/**
		 * lat and lng arrive as text, so they must be parsed before any numeric use.
		 */
		public String lng;
		public String country;
		public String addressTitle;
		public String lat;
		public String type;
		public String province;
		public String reportedDate;

	}
}
