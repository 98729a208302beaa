/*
 * Response wrapper for device-side chat messages, with data holding one ChatInfo per voice
 * message.
 */
package com.midalor.modle;

import java.util.List;

/** 设备端 交流信息
 *
 */
public class LiaoBaChatInfo {

	public long code;
	public boolean success;
	public List<ChatInfo> data;

	/**
	 * Static nested, so instances need no enclosing LiaoBaChatInfo; deviceUserId and userId
	 * default to 0 when they are not set.
	 */
	public static class ChatInfo {
		public int id;
		public int recordId;
		public int deviceId;
		public int deviceUserId=0;
		public int userId=0;
		public int source;//发起者 1:设备，2:手机，3设备用户
		public int length;
		public int status;//1:服务器收到音频文件，2：聊吧服务器和设备通讯
		public String updateTime;
		public String createTime;
		public String path;

	}
}
