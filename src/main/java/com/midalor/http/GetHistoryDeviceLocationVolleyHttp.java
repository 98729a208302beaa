/*
 * Posts a request for a device's past locations and passes either the raw JSON reply or a network
 * failure to one listener. Unlike the sibling request classes, it does not check the success flag
 * or show toasts, so the listener set through setListener does all interpretation. With no
 * listener, both outcomes are dropped silently.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取设备历史位置信息
 * 
 *
 */
public class GetHistoryDeviceLocationVolleyHttp {
	private static final String TAG = GetHistoryDeviceLocationVolleyHttp.class.getSimpleName();

	/** 接口的请求方式。post */
	private static final int METHOD = Request.Method.POST;

	private Context context;
	private RequestQueue queue;
	private GetHistoryLocationVolleyHttpListener listener;

	public GetHistoryDeviceLocationVolleyHttp(Context context, RequestQueue queue) {
		this.context = context;
		this.queue = queue;
	}

	/**
	 * post方式添加请求。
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

						if (listener != null) {
							// Every reply that Volley delivers arrives here, including ones whose
							// success field is false.
							listener.onSuccess(response);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// The VolleyError is not passed on, so the listener cannot tell one
							// kind of failure from another.
							listener.onError();
						}
					}
				});
		if (queue != null) {
			queue.add(jsonRequest);
		}
	}
	/**
	 * 请求返回参数的回调方法
	 * 
	 *
	 */
	public interface GetHistoryLocationVolleyHttpListener {

		public void onSuccess(JSONObject response);

		public void onError();
	}

	public void setListener(GetHistoryLocationVolleyHttpListener listener) {
		this.listener = listener;
	}
}
