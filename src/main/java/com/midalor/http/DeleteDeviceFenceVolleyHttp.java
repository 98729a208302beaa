/*
 * Sends a DELETE request built by VolleyJsonUtil to a caller-given URL and relays the outcome to
 * one registered listener. The caller constructs it with a RequestQueue, sets a listener, then
 * calls addJsonObjectRequest. The reply body is passed on without being examined, and any Volley
 * error becomes a bare onError carrying no detail.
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
 * 删除围栏工具类
 *
 */
public class DeleteDeviceFenceVolleyHttp {

	private static final int METHOD = Request.Method.DELETE;
	@SuppressWarnings("unused")
	private static final String TAG = "DeleteDeviceFenceVolleyHttp";
	/**
	 * Read when the reply arrives, not when the request is queued. A listener set after
	 * addJsonObjectRequest but before the reply is still called, and null means both outcomes are
	 * dropped.
	 */
	private DeleteDeviceFenceVolleyHttpListener listener;
	
	private Context context;
	private RequestQueue queue;

	public DeleteDeviceFenceVolleyHttp(Context context, RequestQueue queue) {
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
		// With a null queue the request is built but never sent, so neither listener method ever
		// runs.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	public interface DeleteDeviceFenceVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(DeleteDeviceFenceVolleyHttpListener listener) {
		this.listener = listener;
	}
}
