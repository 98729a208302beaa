// Stand-in for the old Amap location API (com.amap.api.location.core.AMapLocException), not served in the form the code calls.
package com.amap.api.location.core;

/**
 * The error of a fix; code 0 is none.
 */
public class AMapLocException extends Exception {

	private int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
