/*
 * Wraps Android's Base64 with NO_WRAP for both directions, so getBase64 output carries no line
 * breaks and decodeBase64 reverses it.
 */
package com.midalor.util;

import android.util.Base64;

/**
 * @Description: base64编码工具类
 * 
 */
public class Base64Util {

	/**
	 * base64编码
	 * 
	 * @param resouce
	 *            待编码的字节
	 * @return
	 */
	public static String getBase64(byte[] resouce) {
		String base64Str = Base64.encodeToString(resouce, Base64.NO_WRAP);
		return base64Str;
	}
	
	/**
	 * base64解码
	 * @param str	待解码的字符串
	 * @return
	 */
	public static byte[] decodeBase64(String str){
		byte[] decidebyte = Base64.decode(str, Base64.NO_WRAP);
		return decidebyte;
	}
	
	
	public static void main(String[] args){
		// DEFAULT flags add line breaks, including a trailing newline, so this output differs from
		// getBase64's.
		String base64Str = Base64.encodeToString("123456".getBytes(), Base64.DEFAULT);
		
		System.out.println(base64Str);
		
	}

}
