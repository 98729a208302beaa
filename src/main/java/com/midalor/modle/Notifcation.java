/*
 * Message entry with a name, a model, warning text, and both a server creation time and a device
 * upload time.
 */
package com.midalor.modle;

/**
 * 消息实体
 *
 */
public class Notifcation {

	public String name;
	public String model;
	public String warn;
	public String id;
	public String createDate;//创建时间，服务器返回
	public String deviceDate;//设备上传时间
}
