/*
 * Fetches help and feedback information with a GET request on a caller-supplied Volley queue and
 * forwards a successful JSON reply to FeedBackCallBack. setCallback may be called before or after
 * addJsonObjectRequest, because the listeners read mCallBack only when the reply is delivered.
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

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取帮助与意见反馈信息
 *
 */
public class GetFeedBackMessageVolleyHttp {
	/** 接口的请求方式。get */
	private static final int METHOD = Request.Method.GET;
	
	private Context mContext;
	private RequestQueue mQueue;
	private FeedBackCallBack mCallBack;
	
	public GetFeedBackMessageVolleyHttp(Context context, RequestQueue requestQueue) {
		this.mContext = context;
		this.mQueue = requestQueue;
	}

	public void setCallback(FeedBackCallBack mCallBack) {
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
					success = response.getBoolean("success");
					if(success) {//正常返回数据
						// 告诉activity收到信息
						if (null != mCallBack) {
							mCallBack.getInfoCallback(response);
						}
					}
				} catch (Exception e) {
					// Reached when success is missing or not a boolean, and also when
					// getInfoCallback itself throws, so a failure inside the receiver is reported
					// as this toast.
					ToastUtil.showToast(mContext, R.string.faile, 3000);
				} 
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(mContext, R.string.network_faile, 3000);
			}
		});
		// With a null queue the request is built but never sent, and no callback or toast follows.
		if (mQueue != null) {
			mQueue.add(jsonRequest);
		}
	}
	
	public interface FeedBackCallBack {
		public void getInfoCallback(JSONObject response);
	}
}
