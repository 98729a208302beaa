/*
 * Posts a request asking the server to send an SMS code and reports only success to
 * SmsCodeCallBack. The reply's JSON body is not passed on. A false or missing success flag, an
 * exception, or a network error is shown as a toast instead.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class GetSmsVolleyHttp {
	/** 接口的请求方式。post */
	private static final int METHOD = Request.Method.POST;

	private Context mContext;
	private RequestQueue mQueue;
	private SmsCodeCallBack mCallback;

	public GetSmsVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallback(SmsCodeCallBack callback) {
		this.mCallback = callback;
	}

	/**
	 * post方式添加请求
	 * 
	 * @param url
	 *            网络连接地址
	 * @param getParams
	 *            参数列表
	 */
	public void addJsonObjectRequest(String url, Map<String, String> getParams) {
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, getParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean success;
						try {
							// optBoolean returns false for a missing or non-boolean field, so such
							// replies take the else branch and show the faile toast rather than
							// throwing.
							success = response.optBoolean("success");
							if (success) {
								if (mCallback != null) {
									mCallback.getSmsSuccess();
								}
							} else {
								ToastUtil.showToast(mContext, R.string.faile, 3000);
							}
						} catch (Exception e) {
							// optBoolean does not throw, so this catch guards the callback and
							// toast calls rather than the parsing.
							e.printStackTrace();
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}

	/**
	 * 获取验证码
	 * 
	 *
	 */
	public interface SmsCodeCallBack {
		public void getSmsFaile();

		public void getSmsSuccess();
	}
}
