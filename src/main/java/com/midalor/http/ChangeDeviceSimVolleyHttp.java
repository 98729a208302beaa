/*
 * Sends a PUT request that changes a device's SIM number and handles the JSON reply on behalf of
 * an Activity. A true "success" runs the registered callback. A false one either opens a re-login
 * dialog (codes 2205 and 2204) or shows an update-failure toast (codes 23111 and 23112). An
 * Activity is required because the dialogs are built from it.
 */
package com.midalor.http;

import android.app.Activity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class ChangeDeviceSimVolleyHttp {
	protected static final String TAG = "ChangeDeviceSexVolleyHttp";
	public static int METHOD = Method.PUT;
	private Activity activity;
	private RequestQueue queue;
	private ChangeSimCallback callback;

	public ChangeDeviceSimVolleyHttp(Activity activity, RequestQueue queue) {
		super();
		this.activity = activity;
		this.queue = queue;
	}

	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "setWatchNumber = " + response.toString());
				try {
					// optBoolean returns false when "success" is missing, so such a reply goes to
					// the failure branch instead of throwing.
					boolean success = response.optBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						int code = response.optInt("code");
						if (2205 == code) {
							ReloginDialog reloginDialog = new ReloginDialog(activity);
							// Builder is an inner class of ReloginDialog, so it has to be created
							// through an existing ReloginDialog instance. reloginDialog serves
							// here only as that enclosing instance.
							ReloginDialog dialog = reloginDialog.new Builder(activity).setTitle(R.string.relogin_token_fail).create();
							dialog.show();
						} else if (2204 == code) {
							ReloginDialog reloginDialog = new ReloginDialog(activity);
							ReloginDialog dialog = reloginDialog.new Builder(activity).setTitle(R.string.relogin_other_login).create();
							dialog.show();
						} else if (23111 == code) {
							ToastUtil.showToast(activity, R.string.myset_updateinfo_fale, 3000);
						}

						// This check stands outside the else-if chain, but since the codes differ,
						// at most one branch still fires. For example, code 23112 fails all three
						// earlier tests and then shows the tel toast.
						if (23112 == code) {
							ToastUtil.showToast(activity, R.string.myset_updateinfo_fale_tel, 3000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley errors are only logged, with no callback and no toast.
				LogUtil.d(TAG, "changenick error= " + error.toString());
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	public void setCallback(ChangeSimCallback callback) {
		this.callback = callback;
	}

	public static interface ChangeSimCallback {
		void onSuccess();
	}
}
