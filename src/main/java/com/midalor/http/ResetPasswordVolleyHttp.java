/*
 * Posts the map to the forgot-password endpoint behind a loading dialog, and tells the caller only
 * about success, through resetPasswordSuccess. Failed replies pick feedback by code: toasts for
 * 2231 and 2233, relogin dialogs for 2205 and 2204, and the generic failure toast for anything
 * else, including a missing code. Both listeners dismiss the loading dialog first, before any
 * callback, toast or relogin dialog, so it is gone before anything else appears.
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
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 重置密码 HTTP
 */
public class ResetPasswordVolleyHttp {
	
	private static final String TAG = "ResetPasswordVolleyHttp";

	private static final String URL = "http://server.example:8090/hm/user/forgetpassword";

	private static final int METHOD = Method.POST;

	private ResetPasswordCallBack mCallBack;

	private RequestQueue mQueue;

	private Context mContext;

	public ResetPasswordVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallBack(ResetPasswordCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void addJsonObjectRequest(Map<String, String> map) {
		// Shown before the request is queued; if mQueue is null no listener runs to dismiss it.
		final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
		dialog.show();
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL, map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, "response = " + response);
						// Dismissed before the try, so an exception while reading the reply cannot
						// leave it showing.
						if (dialog != null) {
							dialog.dismiss();
						}
						try {
							// optBoolean makes a missing success read as false, which sends the
							// reply down the code branches rather than into the catch.
							boolean success = response.optBoolean("success");
							if (success) {
								if (mCallBack != null) {
									mCallBack.resetPasswordSuccess();
								}
							} else {
								int code = response.optInt("code");
								if (2231 == code) {
									ToastUtil.showToast(mContext, R.string.faile, 3000);
								} else if (2233 == code) {
									ToastUtil.showToast(mContext, R.string.code_inviable, 3000);
								} else if(2205 == code){
									// Within this branch dialog names the new ReloginDialog, which
									// shadows the captured loading dialog.
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_token_fail).create();
									dialog.show();
								}else if(2204 == code){
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_other_login).create();
									dialog.show();
								}else {
									ToastUtil.showToast(mContext, R.string.faile, 3000);
								}
							}
						} catch (Exception e) {
							// Reached when the callback or dialog building throws; the user still
							// sees the generic failure toast.
							e.printStackTrace();
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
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

	public interface ResetPasswordCallBack {
		public void resetPasswordSuccess();
	}
}
