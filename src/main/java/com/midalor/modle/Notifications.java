/*
 * A plain holder for one locally saved push notification: six private String fields, each reached
 * through a getter and setter that store and return the value unchanged.
 */
package com.midalor.modle;

/**
 * 本地保存的推送通知，对应 notifycation 表的一行
 * 
 */
public class Notifications {

	private String userId;
	private String deviceId;
	private String notificationId;
	private String type;
	/**
	 * Date and time are kept as two separate strings; nothing here checks or parses their format.
	 */
	private String date;
	private String time;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
