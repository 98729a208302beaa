/*
 * Serializable response wrapper that lists online devices, each with a name, an address, a sex and
 * a distance text.
 */
package com.midalor.modle;

import java.io.Serializable;
import java.util.List;

/** 在线设备信息
 *
 */
public class LiaoBaOnlineInfos implements Serializable{
	public long code;
	public boolean success;
	public List<OnLineUserInfo> data;
	@Override
	public String toString() {
		// data is printed through List.toString, which calls OnLineUserInfo.toString, so every
		// entry appears.
		return "LiaoBaOnlineInfos [code=" + code + ", success=" + success
				+ ", data=" + data + "]";
	}

	
	
	/**
	 * Static nested and Serializable, so entries can be created and serialized without the outer
	 * wrapper.
	 */
	public static class OnLineUserInfo implements Serializable {
		public long deviceId;
		public long deviceUserId;
		public String deviceName;//设备名称
		public String address;
		public String sex;
		public String distance;//距离
		@Override
		public String toString() {
			return "OnLineUserInfo [deviceId=" + deviceId + ", deviceUserId="
					+ deviceUserId + ", deviceName=" + deviceName
					+ ", address=" + address + ", sex=" + sex + ", distance="
					+ distance + "]";
		}
		
	}
}
