package com.midalor.http;

import com.android.volley.Request;

import java.util.Map;

/**
 * Contract for request wrappers: addObjectRequest sends the request, and results go to the
 * callback given to setCallBack.
 */
public  interface IBaseVolleyHttp {

	/** 接口的请求方式。get */
	int METHOD = Request.Method.GET;

	/**
	 * 添加请求
	 * 
	 * @param url
	 *            网络连接地址
	 * @param mParams
	 *            请求参数列表
	 */
	void addObjectRequest(String url, Map<String, String> mParams);

	void setCallBack(IVolleyHttpCallBack iVolleyHttpCallBack);

}
