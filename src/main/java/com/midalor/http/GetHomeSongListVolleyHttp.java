/*
 * Posts a request for the home song list and routes the JSON reply three ways. A true success flag
 * goes to SongListCallBack, and two specific failure codes open a ReloginDialog. A parse error or
 * a network error shows a toast. Callers construct the object with a context and a queue, set the
 * callback, then call addJsonObjectRequest.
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

public class GetHomeSongListVolleyHttp {
	/** 接口的请求方式。post */
	private static final int METHOD = Request.Method.POST;
	
	private Context mContext;
	private RequestQueue mQueue;
	private SongListCallBack mCallBack;
	
	public GetHomeSongListVolleyHttp(Context context, RequestQueue requestQueue) {
		this.mContext = context;
		this.mQueue = requestQueue;
	}

	public void setCallback(SongListCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}
	
	/**
	 * post方式添加请求
	 * @param url 网络连接地址
	 * @param params 参数列表
	 */
	public void addJsonObjectRequest(String url, Map<String, String> params)  {
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean success;
				try {
					success = response.getBoolean("success");
					if(success) {//正常返回数据
						if (null != mCallBack) {
							mCallBack.getSongCallback(response);
						}
					} else {
						// optInt yields 0 when code is absent, so a failure without a code matches
						// neither branch and is ignored silently. For example, success false with
						// code 2205 shows the dialog titled relogin_token_fail, while code 2204
						// uses relogin_other_login.
						int item = response.optInt("code");
						if(2205 == item) {
							ReloginDialog mDialog = new ReloginDialog(mContext);
							// Builder is an inner class of ReloginDialog, so mDialog exists only
							// to create the builder; the dialog actually shown is the one returned
							// by create.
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
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}
	
	/**
	 * 返回歌曲列表
	 *
	 */
	public interface SongListCallBack {
		public void getSongCallback(JSONObject response);
	}
}
