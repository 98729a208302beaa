/*
 * Posts feedback fields from the map to a URL the caller gives, and judges the reply by its
 * numeric code rather than by a success flag. Code 1 shows the success toast and calls onSuccess;
 * anything else shows the network-exception toast. Transport errors are logged and show that same
 * toast, so the user sees one message both for a rejected submission and for a lost connection.
 */
package com.midalor.http;

import android.app.Activity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈HTTP
 */
public class SetFeedbackVolleyHttp {

	protected static final String TAG = "SetFeedbackVolleyHttp";
	private Activity activity;
	private RequestQueue queue;
	private SetFeedbackCallback callback;
	public static int METHOD = Method.DELETE;

	public SetFeedbackVolleyHttp(Activity activity, RequestQueue queue) {
		this.activity = activity;
		this.queue = queue;
	}

	public void addStringRequest(String Url, Map<String, String> map) {
		// Built with Method.POST directly rather than through the METHOD field.
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(Method.POST, Url, map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						try {
							// has() guards getInt, which would throw for a missing code. A code
							// that cannot be read as a number still throws and ends in the catch
							// with no toast. For example, "1" as a string passes, while "ok" does
							// not.
							if (response.has("code") && 1 == response.getInt("code")) {
								ToastUtil.showToast(activity, R.string.feed_back_success, 3000);
								if (callback != null) {
									// Runs after the success toast is queued, and only when a
									// callback has been set.
									callback.onSuccess();
								}
							} else {
								ToastUtil.showToast(activity, R.string.intenet_exception, 3000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error.toString());
						ToastUtil.showToast(activity, R.string.intenet_exception, 3000);
					}
				});
		if (queue != null)
			queue.add(request);
	}

	public void setCallback(SetFeedbackCallback callback) {
		this.callback = callback;
	}

	public interface SetFeedbackCallback {
		public void onSuccess();
	}
}
