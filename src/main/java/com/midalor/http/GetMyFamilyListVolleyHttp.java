/*
 * Fetches the user's family list with a GET request and dispatches the JSON reply. A true success
 * flag goes to MyFamilyListCallBack, while two failure codes open a ReloginDialog with different
 * titles. Malformed replies and network errors end in toasts rather than callbacks, so the
 * receiver is only ever called with successful responses.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class GetMyFamilyListVolleyHttp {
	/** 接口的请求方式。get */
	private static final int METHOD = Request.Method.GET;
	
	private Context mContext;
	private RequestQueue mQueue;
	private MyFamilyListCallBack mCallBack;
	
	public GetMyFamilyListVolleyHttp(Context context, RequestQueue requestQueue) {
		this.mContext = context;
		this.mQueue = requestQueue;
	}

	public void setCallback(MyFamilyListCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}
	
	/**
	 * get方式添加请求
	 * @param url 网络连接地址
	 * @param getParams get参数列表
	 */
	public void addJsonObjectRequest(String url, Map<String, String> getParams)  {
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, getParams, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean success;
				try {
					// A missing or non-boolean success field throws here, which skips both the
					// callback and the relogin check and shows the faile toast instead.
					success = response.getBoolean("success");
					if(success) {//正常返回数据
						if (null != mCallBack) {
							mCallBack.getMyfamilyCallback(response);
						}
					} else {
						// Codes other than 2205 and 2204, including the 0 that optInt returns for
						// a missing code, fall through with no feedback to the user.
						int item = response.optInt("code");
						if(2205 == item) {
							ReloginDialog mDialog = new ReloginDialog(mContext);
							ReloginDialog.Builder builder = mDialog.new Builder(mContext).setTitle(R.string.relogin_token_fail);
							ReloginDialog dialog = builder.create();
							dialog.show();
						} else if(2204 == item) {
							ReloginDialog mDialog = new ReloginDialog(mContext);
							ReloginDialog.Builder builder = mDialog.new Builder(mContext).setTitle(R.string.relogin_other_login);
							ReloginDialog dialog = builder.create();
							dialog.show();
						}
					}
				} catch (Exception e) {
					ToastUtil.showToast(mContext, R.string.faile, 3000);
				} 
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error detail is discarded: every network failure shows the same
				// network_faile toast, and mCallBack is not told.
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}
	
	/**
	 * 返回家庭列表
	 *
	 */
	public interface MyFamilyListCallBack {
		public void getMyfamilyCallback(JSONObject response);
	}
}
