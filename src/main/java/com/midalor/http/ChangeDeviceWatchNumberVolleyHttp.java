/*
 * Sends a PUT request that changes a device's watch number and handles the JSON reply. A true
 * "success" runs the registered callback. Otherwise "code" decides whether one of two
 * update-failure toasts appears. The callback field is read at delivery time, so it can be set
 * before or after calling addStringRequest, as long as it is set before the reply arrives.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class ChangeDeviceWatchNumberVolleyHttp {
	protected static final String TAG = "ChangeDeviceWatchNumberVolleyHttp";
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeDeviceWatchNumberCallback callback;

	public ChangeDeviceWatchNumberVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "setWatchNumber = " + response.toString());
				try {
					// optBoolean treats a missing or non-boolean "success" as false, so a reply
					// like {"code":23111} shows the 23111 toast instead of throwing.
					boolean success = response.optBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						// A code of 0, whether actually sent or defaulted because "code" is
						// absent, matches neither check and shows nothing.
						int code = response.optInt("code");
						if (23111 == code) {
							ToastUtil.showToast(context, R.string.myset_updateinfo_fale, 3000);
						}
						if (23112 == code) {
							ToastUtil.showToast(context, R.string.myset_updateinfo_fale_tel, 3000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors reach only the log. The callback and the user are not notified.
				LogUtil.d(TAG, "changenick error= " + error.toString());
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setCallback(ChangeDeviceWatchNumberCallback callback) {
		this.callback = callback;
	}

	public static interface ChangeDeviceWatchNumberCallback {
		void onSuccess();
	}
}
