package com.midalor.activity.lang;

/**
 * 检查imei码和sn码的回调方法
 *
 */
public interface CheckCallBack {
	/**
	 * 检查imei
	 * @param imei
	 */
	void checkImei(String imei);

	/**
	 * 检查sn
	 * @param sn
	 */
	void checkSn(String sn);

	
}
