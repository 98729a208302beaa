/*
 * Checks the app version with a GET and passes only the "data" object of a successful reply to the
 * callback. Failure replies with two particular codes open a re-login dialog built on the Activity
 * given at construction. Other failures are ignored, and network errors are only logged.
 */
package com.midalor.http;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获得检查版本领域
 *
 */
public class GetAppVersionVolleyHttp {

	private static final int  METHOD = Request.Method.GET;
	protected static final String TAG = "GetAppVersionVolleyHttp";

	private GetAppVersionCallback callBack;
	private RequestQueue queue;
	private Activity activity;

	public GetAppVersionVolleyHttp(Activity activity, RequestQueue queue) {
		super();
		this.activity = activity;
		this.queue = queue;
	}

	/**
	 * Builds a JSON object request through VolleyJsonUtil from the caller's URL and parameters,
	 * like the other classes in this package.
	 */
	public void addStringRequest(String url, Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
				.createJsonObjectRequest(METHOD, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								boolean success = response.optBoolean("success");
								if(success){
									// optJSONObject gives null when "data" is missing or not an
									// object, so the callback can receive null even on success.
									JSONObject data = response.optJSONObject("data");
									 if(callBack != null){
										 callBack.onSuccess(data);
									 }
								}else{
									// A failure with no code reads as 0 and falls through both
									// branches. Code 2205 picks the relogin_token_fail title and
									// 2204 the relogin_other_login title.
									int code = response.optInt("code");
									if ( 2205 == code) {
										ReloginDialog reloginDialog = new ReloginDialog(activity);
										ReloginDialog dialogLogin = reloginDialog.new Builder(activity)
												.setTitle(R.string.relogin_token_fail)
												.create();
										dialogLogin.show();
									}else if(2204 == code){
										ReloginDialog reloginDialog = new ReloginDialog(activity);
										ReloginDialog dialogLogin = reloginDialog.new Builder(activity)
												.setTitle(R.string.relogin_other_login)
												.create();
										dialogLogin.show();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Network errors are logged with the error text and never reach
								// the callback.
								LogUtil.d(TAG, error.toString());
							}
						});

		if (queue != null) {
			queue.add(jsonObjectRequest);
		}

	}

	public interface GetAppVersionCallback {
		void onSuccess(JSONObject jsonObject);
	}

	/**
	 * 设置监听流程
	 * @param callBack
	 */
	public void setCallback(GetAppVersionCallback callBack) {
		this.callBack = callBack;
	}
}
