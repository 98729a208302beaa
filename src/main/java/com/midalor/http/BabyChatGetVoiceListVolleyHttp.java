/*
 * Sends a GET request built by VolleyJsonUtil and passes the outcome to one registered listener. A
 * reply delivers the parsed JSON object, and a Volley error delivers a bare notification. Callers
 * construct the class with a queue, set the listener, and then call addJsonObjectRequest.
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

public class BabyChatGetVoiceListVolleyHttp {
	private static final String TAG = "BabyChatGetVoiceListVolleyHttp";
	private static final int METHOD = Method.GET;
	private Context context;
	private RequestQueue queue;
	private GetVoiceListVolleyHttpListener listener;

	public BabyChatGetVoiceListVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url, Map<String, String> params) {
		JsonRequest<JsonObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The listener field is read when the reply arrives, not when the request is
				// built, so a listener set after queuing still receives it. With none set, the
				// result is dropped.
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
		// With a null queue the request is built but never sent, and neither callback fires.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setListener(GetVoiceListVolleyHttpListener listener) {
		this.listener = listener;
	}

	public static interface GetVoiceListVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}
}
