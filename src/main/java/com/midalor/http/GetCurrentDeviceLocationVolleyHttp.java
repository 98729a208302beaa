/*
 * Asks for a device's current location with a GET to a caller-given URL and relays the raw reply,
 * or an error with no detail, to one listener. Nothing in the reply is checked here, so the
 * listener decides what counts as success. The listener field is read when the reply lands, so it
 * can be set after the request is queued.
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
 * 获得当前设备位置工具类
 * 
 */
public class GetCurrentDeviceLocationVolleyHttp {

	private static final int METHOD = Request.Method.GET;
	@SuppressWarnings("unused")
	private static final String TAG = "GetCurrentDeviceLocationVolleyHttp";

	/**
	 * Null means both outcomes are silently discarded.
	 */
	private GetCurrentLocationVolleyHttpListener listener;

	private Context context;
	private RequestQueue queue;

	public GetCurrentDeviceLocationVolleyHttp(Context context,
			RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params) {

		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
				.createJsonObjectRequest(
						METHOD,
						url,
						params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (listener != null
										) {
									listener.onSuccess(response);
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								if(listener != null ){
									listener.onError();
								}
							}
						});
		// Without a queue the request is silently not sent, and neither listener method is ever
		// called.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	/**
	 * onError carries no VolleyError, so implementers cannot tell one kind of failure from
	 * another.
	 */
	public interface GetCurrentLocationVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(GetCurrentLocationVolleyHttpListener listener) {
		this.listener = listener;
	}
}
