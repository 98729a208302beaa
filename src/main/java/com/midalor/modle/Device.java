/*
 * Serializable group device record combining identity, holder, manager and child-profile fields,
 * plus a type code and a firmware version.
 */
package com.midalor.modle;

import java.io.Serializable;

/**圈子设备
 *
 */
public class Device  implements Serializable {
	
	/**
	 * Four model name strings in a fixed order, shared by every user of the class.
	 */
	public static final String []DEVICE_MODILE = {"w7","w7s","w1s","w6"};
	
	public String deviceId;//设备ID
	public String userId;//设备持有人ID
	public String mobilePhone;//设备手机号
	public String userName;
	/**
	 * 设备管理员ID，用户设备管理员
	 * 对设备进行转让的时候去修改这个字段的值
	 * 在后台去判断设备当前的管理员
	 */
	public String managerUserId;
	public String managerUserName;
	public String deviceName;
	public String sex;
	public String birthday;
	public String productCode;
	public String deviceModel;
	public String deviceInfoId;//设备信息ID
	public String home;
	public String school;
	public String deviceCode;//设备类型
	public String deviceVersion;//固件版本 更新的时候需要
}
