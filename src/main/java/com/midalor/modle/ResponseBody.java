package com.midalor.modle;

/**
 * 服务器返回通用
 * 
 */
public class ResponseBody  {
	
	/**
	 * code=0 成功
	 * code<0 服务器错误码，message有返回错误信息
	 * code>0 应用错误
	 */
	public boolean success;
	/**
	 * 服务返回的提示信息
	 */
	public String message;
	//默认为失败
	public static final int CODE_0 =0;
	public static final int CODE_1 =1;
	/** code */
	public int code=CODE_1;
}
