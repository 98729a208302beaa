/*
 * Serializable geofence with a center, a radius and a type, where type takes FENCE_HOME,
 * FENCE_SCHOOL or FENCE_CUSTOM.
 */
package com.midalor.modle;

public class Fence implements java.io.Serializable {
	
	public final static int FENCE_HOME =1;
	public final static int FENCE_SCHOOL=2;
	public final static int FENCE_CUSTOM= 3;
	
	public String lat;
	public String lng;
	public String radius;
	/**
	 * Starts at 0 until an id is assigned.
	 */
	public int geofenceID =0;
	/**1 表示家围栏 2 表示学校围栏 3 表示自定义围栏*/
	public int type;
	public String fenceName;
	public String createTime;
}
