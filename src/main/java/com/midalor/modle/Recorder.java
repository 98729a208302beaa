/*
 * One voice entry in a chat list; isFromMe starts true and every other field is held as a string.
 */
package com.midalor.modle;

/** 语音条目
 *
 */
public class Recorder {
	public boolean isFromMe = true;
	public String Path;
	public String Length;
	public String name;
	public String UserId;
	public String DeviceId;
	public String VoiceId;
	public String Source;//发起者，2:手机用户 , 1:设备端，3：设备用户
	public String CreateTime;

}
