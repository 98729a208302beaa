/*
 * Sends a PUT request that changes the user's birthday and interprets the JSON reply. Any reply
 * with "success" true shows a success toast. The registered callback runs only when the code is
 * also 23110. Failed replies with code 23111 or 23112 show matching toasts.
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

public class ChangeUserBirthdayVolleyHttp {
	public static int METHOD = Method.PUT;
	private Context context;
	private RequestQueue queue;
	private ChangeBirthdayCallback callback;

	public ChangeUserBirthdayVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		// Method.PUT is passed directly, so the public METHOD field does not control this request.
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(Method.PUT, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d("****", "changenick = " + response.toString());
				try {
					// "code" is read before the success test because both branches depend on it.
					// It is 0 when absent.
					int code = response.optInt("code");
					if (response.optBoolean("success")) {
						ToastUtil.showToast(context, R.string.change_success, 3000);
						// For example, {"success":true} gives code 0: the success toast appears,
						// but the callback is not run.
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
			// The error listener is empty, so a failed request produces no log, no toast and no
			// callback.
			@Override
			public void onErrorResponse(VolleyError error) {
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
