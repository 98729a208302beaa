/*
 * Serializable record of a device not yet joined to a group, carrying its owner's user fields and
 * the device's identity and model fields.
 */
package com.midalor.modle;

import java.io.Serializable;

/** 未连接圈子的宝贝
 *
 */
public class Baby  implements Serializable{

	public String deviceInfoId;
	public String deviceId;
	public String userId;
	public String userName;
	public String mobilePhone;
	public String sex;
	public String birthday;
	public String productCode;
	public String deviceModel;
	public String deviceName;

}
