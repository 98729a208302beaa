/*
 * Fetches fence data with a GET to a caller-given URL and forwards the raw JSON reply to one
 * listener. When Volley reports a failure it calls onError with no detail. setListener and
 * addJsonObjectRequest may be called in either order, as long as the listener is set before the
 * reply arrives.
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
 * 获得围栏工具类
 *
 */
public class GetDeviceFenceVolleyHttp {

	private static final int METHOD = Request.Method.GET;
	@SuppressWarnings("unused")
	private static final String TAG = "GetDeviceFenceVolleyHttp";
	/**
	 * Null means both outcomes are dropped without notice.
	 */
	private GetDeviceFenceVolleyHttpListener listener;

	private Context context;
	private RequestQueue queue;

	public GetDeviceFenceVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params) {

		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
				.createJsonObjectRequest(METHOD, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (listener != null) {
									listener.onSuccess(response);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (listener != null) {
									listener.onError();
								}
							}
						});
		// If no queue was given the request is never sent, so no listener method runs.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	public interface GetDeviceFenceVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(GetDeviceFenceVolleyHttpListener listener) {
		this.listener = listener;
	}
}
