/*
 * Sends a PUT request that changes the user's nickname and interprets the JSON reply. Any reply
 * with "success" true shows a success toast, while the registered callback runs only when the code
 * is 23110. Failed replies with code 23111 or 23112 show matching toasts. Errors are only logged.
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

public class ChangeUserNickVolleyHttp {
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeNickCallback callback;

	public ChangeUserNickVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d("Personals_data_Activity", "changenick = " + response.toString());
				try {
					// Read once up front because both branches test it. optInt gives 0 for a
					// missing "code".
					int code = response.optInt("code");
					if (response.optBoolean("success")) {
						ToastUtil.showToast(context, R.string.change_success, 3000);
						// For example, {"success":true,"code":0} shows the success toast but never
						// reaches the callback. Only code 23110 does.
						if (23110 == code) {
							if (callback != null) {
								callback.onSuccess();
							}
						}
					} else {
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
				// Network and server errors are logged only. Nothing tells the caller the change
				// failed.
				LogUtil.d("Personals_data_Activity", "changenick error= " + error.toString());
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
