/*
 * Response wrapper whose data list holds a device's fences as NewFenceInfo entries.
 */
package com.midalor.modle;

import java.util.List;

public class DeviceFenceList {
	public int code;
	public boolean success;
	public List<NewFenceInfo> data;
	
}
