/*
 * Sends a POST through VolleyJsonUtil to a caller-given URL and forwards the raw reply, or an
 * error with no detail, to one listener. The order is: construct with a queue, set the listener,
 * call addJsonObjectRequest. No success flag or code is checked here, so the listener has to
 * inspect the JSON itself.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑围栏工具类
 *
 */
public class EditDeviceFenceVolleyHttp {

	private static final int METHOD = Request.Method.POST;
	@SuppressWarnings("unused")
	private static final String TAG = "EditDeviceFenceVolleyHttp";
	/**
	 * Looked up at callback time, so it can be set or replaced any time before the reply arrives.
	 * When null, both outcomes are discarded.
	 */
	private EditDeviceFenceVolleyHttpListener listener;
	
	private Context context;
	private RequestQueue queue;

	public EditDeviceFenceVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params) {
		JsonRequest<JsonObject> jsonObjectRequest = VolleyJsonUtil
				.createJsonObjectRequest(
						METHOD,
						url,
						params,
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
		// A null queue means the request is never dispatched and no callback ever follows.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	public interface EditDeviceFenceVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(EditDeviceFenceVolleyHttpListener listener) {
		this.listener = listener;
	}

}
