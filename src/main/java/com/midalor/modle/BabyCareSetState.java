package com.midalor.modle;

/**
 * 手表设置项的状态（上课禁用、防丢、定位模式、闹钟）
 * One row of GET hm/device/cwatch/instruction/{deviceId}.
 */
public class BabyCareSetState {

	public int id;
	public int deviceId;
	/** FORBIDDON, ANTILOST, LBS_MODE or REMIND */
	public String businessName;
	/** 1 开 */
	public int switchType;
	/** 设置内容，如 "0800-1130,1400-1700,1111100" */
	public String instruction;

	public int getSwitchType() {
		return switchType;
	}

	public String getInstruction() {
		return instruction;
	}
}
