/*
 * Posts the caller's map to a URL the caller supplies, and hands only successful JSON replies to
 * the single callback. A reply with success false is never reported to the caller: codes 2205 and
 * 2204 open a relogin dialog with different titles, and other codes are ignored. Any exception
 * while reading the reply, such as a missing success field, shows the generic failure toast. A
 * transport error shows the network toast. No loading dialog is shown, so the caller owns any
 * progress UI.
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
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class PostOldPasswordVolleyHttp {

	private static final int METHOD = Method.POST;

	private RequestQueue mQueue;

	private Context mContext;

	private CallBack mCallBack;

	public PostOldPasswordVolleyHttp(Context context, RequestQueue queue) {
		this.mContext = context;
		this.mQueue = queue;
	}

	public void setCallback(CallBack callback) {
		this.mCallBack = callback;
	}

	/**
	 * Invoked only when success is true; failures never reach it.
	 */
	public interface CallBack {
		public void callback(JSONObject response);
	}

	public void addJsonObjectRequest(String url, Map<String, String> map) {
		JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, map,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean success = response.getBoolean("success");
							if(success){
								if (mCallBack != null) {
									mCallBack.callback(response);
								}
							}else{
								int code = response.optInt("code");
								if( 2205 == code){
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_token_fail).create();
									dialog.show();
								}else if( 2204 == code){
									ReloginDialog dialog = new ReloginDialog(mContext);
									ReloginDialog.Builder reloginBuilder = dialog.new Builder(mContext);
									dialog = reloginBuilder.setTitle(R.string.relogin_other_login).create();
									dialog.show();
								}
							}
						} catch (Exception e) {
							// Also catches exceptions thrown by the callback or by building the
							// relogin dialog, which then show this same toast.
							ToastUtil.showToast(mContext, R.string.faile, 3000);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(mContext, R.string.network_faile, 3000);
					}
				});
		// With a null queue nothing is sent and neither listener runs.
		if (mQueue != null)
			mQueue.add(request);
	}
}
