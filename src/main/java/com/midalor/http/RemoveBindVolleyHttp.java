/*
 * Sends a DELETE built from the map to a URL the caller gives, to undo a device binding, and
 * reports progress through a three-method callback tied to an Activity. Every JSON reply first
 * triggers onPre, then onSuccess if success is true. Failures never call back; instead they show a
 * relogin dialog for 2205 or 2204, or a toast for 23331 or 23332. A transport error calls onError
 * and shows the generic failure toast.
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
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

// 解除绑定设备
public class RemoveBindVolleyHttp {
	protected static final String TAG = "RemoveBindVolleyHttp";

	private Activity activity;
	private RequestQueue queue;
	private RemoveBindCallback callback;
	/**
	 * Public and non-final, so any code can change the verb used by later requests from this
	 * class.
	 */
	public static int METHOD = Method.DELETE;

	public RemoveBindVolleyHttp(Activity activity, RequestQueue queue) {
		this.activity = activity;
		this.queue = queue;
	}

	/**
	 * Queues a JSON object request built by VolleyJsonUtil from METHOD, the URL and the map.
	 */
	public void addStringRequest(String Url, Map<String, String> map) {
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, Url, map, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, "removeBind = " + response.toString());
				try {
					// onPre runs for every parsed reply before the outcome is known, so a caller
					// can clear progress UI there whether or not the unbind worked.
					if (callback != null) {
						callback.onPre();
					}
					boolean success = response.optBoolean("success");
					if (success) {
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						// Codes other than the four below, including a missing code read as 0,
						// produce no feedback at all.
						int code = response.optInt("code");
						if (2205 == code) {
							ReloginDialog dialog = new ReloginDialog(activity);
							ReloginDialog.Builder builder = dialog.new Builder(activity);
							dialog = builder.setTitle(R.string.relogin_token_fail).create();
							dialog.show();
						} else if (2204 == code) {
							ReloginDialog dialog = new ReloginDialog(activity);
							ReloginDialog.Builder builder = dialog.new Builder(activity);
							dialog = builder.setTitle(R.string.relogin_other_login).create();
							dialog.show();
						} else if (code == 23331) {
							ToastUtil.showToast(activity, R.string.babycare_set_binding_device, 3000);
						} else if (code == 23332) {
							ToastUtil.showToast(activity, R.string.myset_devicedetail_isnotmanger, 3000);
						}
					}
				} catch (Exception e) {
					// Catches exceptions thrown from the callbacks or from building a dialog; the
					// user then sees the generic failure toast.
					e.printStackTrace();
					ToastUtil.showToast(activity, R.string.faile, 3000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onError();
				}
				ToastUtil.showToast(activity, R.string.faile, 3000);
			}
		});
		if (queue != null)
			queue.add(request);

	}

	public void setCallback(RemoveBindCallback callback) {
		this.callback = callback;
	}

	public interface RemoveBindCallback {
		public void onSuccess();

		public void onPre();

		public void onError();
	}
}
