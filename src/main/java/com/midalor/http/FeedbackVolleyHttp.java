/*
 * Posts the given parameters to a caller-given URL and hands the raw JSON reply, or a bare error
 * signal, to one listener. setListener and addJsonObjectRequest may be called in either order, as
 * long as the listener is in place before the reply arrives.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;
import com.midalor.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 反馈领域类
 *
 */
public class FeedbackVolleyHttp {
	
	private static final int METHOD = Request.Method.POST;
	private static final String TAG = "FeedbackVolleyHttp";
	/**
	 * Null means the reply and any error are both dropped.
	 */
	private FeedbackVolleyHttpListener listener;

	private Context context;
	private RequestQueue queue;

	public FeedbackVolleyHttp(Context context, RequestQueue queue) {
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
									// The error is logged only when a listener exists, so with
									// none set a failure leaves no trace.
									LogUtil.i(TAG, error.toString());
									listener.onError();
								}
							}
						});
		// Without a queue nothing is sent and neither listener method fires.
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	public interface FeedbackVolleyHttpListener {
		void onSuccess(JSONObject response);

		void onError();
	}

	public void setListener(FeedbackVolleyHttpListener listener) {
		this.listener = listener;
	}
}
