package com.midalor.view.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮的项目：min到max的每个整数，按格式显示并加上单位
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * @param format a String.format pattern for the number, e.g. "%02d" shows 3 as "03"
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** The unit shown after each number, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		int value = minValue + index;
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}
}
