/*
 * Sends a PUT request that changes a device's birthday and handles the JSON reply. When "success"
 * is true the registered callback runs. When it is false, code 23111 or 23112 picks a failure
 * toast. The callback is the only way a caller learns of success, and failures reach the user only
 * through those toasts.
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
 * 更改设备生日
 */
public class ChangeDeviceBirthdayVolleyHttp {
	protected static final String TAG = "ChangeDeviceBirthdayVolleyHttp";
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeBirthdayCallback callback;

	public ChangeDeviceBirthdayVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		// Method.PUT is passed directly here, so reassigning the public METHOD field has no effect
		// on this request.
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(Method.PUT, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "changenick = " + response.toString());
				try {
					// If "success" is missing or not a boolean, getBoolean throws. The catch only
					// prints the trace, so the user sees nothing.
					boolean success = response.getBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						// Any other code, including 0 when "code" is absent, falls through both
						// checks without a toast.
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
				// Network and server errors are logged only, with no callback and no toast.
				LogUtil.d(TAG, "changenick error= " + error.toString());
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setCallback(ChangeBirthdayCallback callback) {
		this.callback = callback;
	}

	public static interface ChangeBirthdayCallback {
		void onSuccess();
	}
}
