package com.midalor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.midalor.application.MyApplication;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 屏幕、语言、版本、网络和日期工具类
 * 
 */
public class AndroidUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Scale against a 720x1280 layout, the smaller of the two ratios, as the views compute it.
	 */
	public static float getRATIO() {
		DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels / 720.0f, dm.heightPixels / 1280.0f);
	}

	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** 系统语言，如 "zh"、"en" */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** 国家或地区，如 "CN"、"HK"、"TW" */
	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static boolean isZh(Context context) {
		return "zh".equals(getLanguage(context));
	}

	/**
	 * The versionName of the app; "" if the package can't be read.
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Compares two versions such as "1.10" and "1.9" part by part, numbers by their value and
	 * other parts as text; a missing part counts as "0".
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			if (p.matches("\\d+") && q.matches("\\d+")) {
				c = new BigInteger(p).compareTo(new BigInteger(q));
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getCurrentDate() {
		return toString(new Date());
	}

	/** 当前小时 0-23 */
	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Parses yyyy-MM-dd; null if the text doesn't parse.
	 */
	public static Date toDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses a server stepsDate, yyyy-MM-dd HH:mm:ss; null if the text doesn't parse.
	 */
	public static Date to2Date(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 日期转为 yyyy-MM-dd */
	public static String toString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** day 天之后的日期，day 为负数时是之前 */
	public static Date getDateAfter(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, day);
		return c.getTime();
	}

	/** 所在周的周一 */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Monday is day 0 of the week and Sunday day 6.
		int dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -dayOfWeek);
		return c.getTime();
	}

	/** 所在周的周日 */
	public static Date getLastDayOfWeek(Date date) {
		return getDateAfter(getFirstDayOfWeek(date), 6);
	}

	/** 星期几，按系统语言 */
	public static String getWeekOfDate(Date date) {
		return new SimpleDateFormat("EEEE").format(date);
	}

	/**
	 * The first day, yyyy-MM-dd, of the month month months from this one (negative for earlier
	 * months).
	 */
	public static String getFirstDay(int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, month);
		return toString(c.getTime());
	}

	/** yyyy-MM-dd 所在月的天数 */
	public static int howMuchDayInMonth(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(toDate(date));
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The month month months after date's month, yyyy-MM (negative for earlier months): the
	 * month's STEP_DATE, which the step share tells from a day by its length.
	 */
	public static String getnextmonth(Date date, int month) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, month);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}
}
