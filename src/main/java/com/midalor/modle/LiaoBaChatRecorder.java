package com.midalor.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 聊吧最近聊天用户信息
 * 
 */
public class LiaoBaChatRecorder {
	public int code;
	public boolean success;
	public List<ChatRecorder> data;

	/**
	 * Static nested class, so it can be created without an outer LiaoBaChatRecorder, and
	 * Serializable, so a recreated record list keeps its rows.
	 */
	public static class ChatRecorder implements Serializable {

		public int deviceUserId;
		public int deviceId;
		public String deviceName;
		public String sex;
		public String online;
		public String createDate;
		public String address;

	}

}
