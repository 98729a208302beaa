/*
 * Minimal device user record with an id, a display name and a head image reference.
 */
package com.midalor.modle;

/** 设备用户
 *
 */
public class DeviceUser {

	public String id;
	public String headImage;
	public String name;

}
