/*
 * Sends a PUT request that changes a device's nickname and reacts to the JSON reply. A true
 * "success" field triggers the registered callback. A false one may show one of two failure
 * toasts, chosen by the "code" field. Callers set the callback and then call addStringRequest.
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
 * 更改设备昵称
 */
public class ChangeDeivceNickVolleyHttp {
	protected static final String TAG = "ChangeDeivceNickVolleyHttp";
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeNickCallback callback;

	public ChangeDeivceNickVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "changenick = " + response.toString());
				try {
					// getBoolean throws when "success" is missing or is not a boolean. The catch
					// below then only prints the stack trace, so neither the callback nor a toast
					// happens.
					boolean success = response.getBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						// optInt yields 0 when "code" is absent, which matches neither check, so a
						// failed reply without a code shows nothing.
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
				// Volley errors are only logged, and the callback is never told.
				LogUtil.d(TAG, "changenick error= " + error.toString());
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setCallback(ChangeNickCallback callback) {
		this.callback = callback;
	}

	public static interface ChangeNickCallback {
		void onSuccess();
	}
}
