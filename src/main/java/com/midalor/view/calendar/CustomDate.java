/*
 * Holds a year, a month counted from 1 and a day as plain values, with a factory from
 * java.util.Date and a fixed-width text form.
 */
package com.midalor.view.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历中的一天，月份从1开始
 */
public class CustomDate {
	private int year;
	private int month;
	private int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** date 所在的那一天 */
	public static CustomDate fromDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar counts months from 0, so one is added.
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** As "yyyy-MM-dd", the form the footprint screen shows its day in. */
	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
