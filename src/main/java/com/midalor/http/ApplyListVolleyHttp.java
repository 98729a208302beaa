/*
 * Fetches the application list with a GET to a caller-supplied URL, showing a loading dialog until
 * the reply or error arrives. A successful reply is handed whole to the callback. Codes 2205 and
 * 2204 open a relogin dialog, any other failure code shows the generic failure toast, and a
 * network error shows the network failure toast.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取申请列表
 * 
 */
public class ApplyListVolleyHttp {
	private Context mContext;
	private ApplyListCallBack mCallBack;
	private RequestQueue mQueue;
	private static final int METHOD = Method.GET;

	public interface ApplyListCallBack {
		public void getApplysCallback(JSONObject response);
	}

	public ApplyListVolleyHttp(Context context, RequestQueue queue) {
		mContext = context;
		mQueue = queue;
	}

	/**
	 * The callback is read when the reply arrives, so it can be set after the request is queued.
	 */
	public void setCallback(ApplyListCallBack callback) {
		mCallBack = callback;
	}

	public void addJsonObjectRequest(String url, Map<String, String> map) {
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		dialog.show();
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil
				.createJsonObjectRequest(METHOD, url, map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (dialog != null) {
									dialog.dismiss();
								}
								try {
									// getBoolean throws when "success" is missing or not a
									// boolean, and the catch below turns that into the failure
									// toast.
									boolean success = response
											.getBoolean("success");
									if (success) {
										if (mCallBack != null) {
											mCallBack
													.getApplysCallback(response);
										}
									} else {
										int code = response.optInt("code");
										if (2205 == code) {
											ReloginDialog dialog = new ReloginDialog(
													mContext);
											ReloginDialog failDialog = dialog
													.new Builder(mContext)
													.setTitle(
															R.string.relogin_token_fail)
													.create();
											failDialog.show();
										} else if (2204 == code) {
											ReloginDialog dialog = new ReloginDialog(
													mContext);
											ReloginDialog outDialog = dialog
													.new Builder(mContext)
													.setTitle(
															R.string.relogin_other_login)
													.create();
											outDialog.show();
										} else {
											ToastUtil.showToast(mContext,
													R.string.faile,
													3000);
										}
									}
								} catch (Exception e) {
									// Also covers exceptions from the callback or from building
									// the relogin dialogs.
									e.printStackTrace();
									ToastUtil.showToast(mContext,
											R.string.faile, 3000);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if(dialog != null){
									dialog.dismiss();
								}
								ToastUtil.showToast(mContext, R.string.network_faile, 3000);
							}
						});
		// Without a queue the request is never sent.
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}
}
