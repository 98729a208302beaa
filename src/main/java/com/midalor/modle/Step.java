/*
 * A day's step total for one device, with public fields and plain accessors; DetailStepforDay
 * extends it with hourly counts.
 */
package com.midalor.modle;

/**
 * 一天的步数，对应 steps 表的一行
 * 
 */
public class Step {

	/** "yyyy-MM-dd 00:00:00" */
	public String stepsDate;
	public int steps;
	public int deviceId;

	public String getStepsDate() {
		return stepsDate;
	}

	public void setStepsDate(String stepsDate) {
		this.stepsDate = stepsDate;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
