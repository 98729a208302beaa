/*
 * Sends a PUT with the given parameters to a caller-supplied URL and reports the outcome to one
 * listener. Unlike the other request classes here, it shows no dialog or toast and does not look
 * inside the reply.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class AddDeviceFenceVolleyHttp {
	private static final String TAG = "AddDeviceFenceVolleyHttp";
	private RequestQueue queue;
	@SuppressWarnings("unused")
	private Context context;
	private static final int METHOD = Method.PUT;
	private AddDeviceFenceVolleyHttpListener listener;

	public AddDeviceFenceVolleyHttp(Context mContext, RequestQueue queue) {
		this.context = mContext;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params) {
		JsonRequest<JsonObject> jsonRequest = VolleyJsonUtil
				.createJsonObjectRequest(METHOD, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The listener is read when the reply arrives, so it can be set
								// after the request is queued; if none is set, the result is
								// dropped.
								if (listener != null) {
									listener.onSuccess(response);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (listener != null) {
									// The VolleyError is not passed on; onError only signals that
									// the request failed.
									listener.onError();
								}
							}
						});
		if (queue != null) {
			queue.add(jsonRequest);
		}
	}

	public void setListener(
			AddDeviceFenceVolleyHttpListener listener) {
		this.listener = listener;
	}

	public interface AddDeviceFenceVolleyHttpListener {
		public void onSuccess(JSONObject json);

		public void onError();

	}
}
