/*
 * Posts SOS contact changes from the map to a fixed endpoint behind a loading dialog, and passes
 * the full JSON reply to changeSuccess when success is true. Failures only show a toast: code 0
 * shows the no-manager message, and any other code shows the generic failure text. Both fields are
 * read with getBoolean and getInt, so a reply missing either one lands in the catch, which also
 * shows the generic failure toast.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * SOS联系人修改HTTP
 */
public class SosChangeVolleyHttp {

	private static final String TAG = "SosChangeVolleyHttp";

	private static final String URL = "http://server.example:8090/hm/user/cwatch/contactList/SOS";

	private static final int METHOD = Method.POST;

	private RequestQueue mQueue;

	private Context mContext;

	private OnChangeCallBack mCallBack;

	public interface OnChangeCallBack {
		public void changeSuccess(JSONObject response);
	}

	public SosChangeVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallBack(OnChangeCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Each call creates and shows its own loading dialog, so overlapping calls each have a dialog
	 * that only their own reply dismisses.
	 */
	public void addJsonObjectRequest(Map<String, String> map) {
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		dialog.show();
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL, map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// Logging and dismissal come before parsing, so the dialog closes even
							// when the reply is malformed.
							LogUtil.d(TAG, "response = " + response);
							if (dialog != null) {
								dialog.dismiss();
							}
							boolean success = response.getBoolean("success");
							if (success) {
								if (mCallBack != null) {
									mCallBack.changeSuccess(response);
								}
							} else {
								// getInt is strict: a reply without code throws and shows the
								// generic failure toast from the catch, rather than matching the
								// code 0 branch.
								int code = response.getInt("code");
								if (code == 0) {
									ToastUtil.showToast(mContext, R.string.no_manager, 3000);
								} else {
									ToastUtil.showToast(mContext, R.string.faile, 3000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Timeouts and HTTP error statuses arrive here as well as lost
						// connections, and all get the same network toast.
						LogUtil.d(TAG, "error = " + error);
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		if (mQueue != null) {
			mQueue.add(request);
		}
	}
}
