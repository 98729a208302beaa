/*
 * Sends a PUT request that changes a device's sex and turns the JSON reply into user feedback. A
 * true "success" field runs the registered callback. A false one shows a toast for code 23111 or
 * 23112. Unlike its sibling requests, both a malformed reply and a Volley error show a generic
 * failure toast.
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

/**
 *
 * 更改设备性别
 */
public class ChangeDeviceSexVolleyHttp {
	protected static final String TAG = "ChangeDeviceSexVolleyHttp";
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeSexCallback callback;

	public ChangeDeviceSexVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "changeSex = " + response.toString());
				try {
					// getBoolean throws when "success" is missing or not a boolean. Control then
					// jumps to the catch, which shows the generic failure toast.
					boolean success = response.getBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						// Codes other than 23111 and 23112, including 0 when "code" is absent,
						// leave a failed reply with no message at all.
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
					ToastUtil.showToast(context, R.string.faile, 3000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This toast is the same one shown for a malformed reply, so the user cannot tell
				// a network error from a parse failure.
				ToastUtil.showToast(context, R.string.faile, 3000);
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setCallback(ChangeSexCallback callback) {
		this.callback = callback;
	}

	public static interface ChangeSexCallback {
		void onSuccess();
	}
}
