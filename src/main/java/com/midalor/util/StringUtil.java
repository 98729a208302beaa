/*
 * Zero-pads a number to two digits, so 0 to 9 gain a leading zero (7 becomes "07") and other
 * values pass through unchanged.
 */
package com.midalor.util;

/**
 * 字符串处理
 * 
 *
 */
public class StringUtil {

	public static String converI2Date(int i) {
		String str = "";

		if (i >= 0 && i < 10) {
			String s = "0";
			str = s + i;
		} else {
			str += i;
		}
		return str;
	}

	public static String converI2Date(String i) {
		String str = "";
		try {
			int temp_i = Integer.valueOf(i);
			if (temp_i >= 0 && temp_i < 10) {
				String s = "0";
				str = s + temp_i;
			} else {
				str += i;
			}
		} catch (Exception e) {
			// Non-numeric input such as "ab", or null, fails to parse and is returned as it came,
			// after the stack trace is printed.
			str = i;
			e.printStackTrace();
		}
		return str;
	}

}
