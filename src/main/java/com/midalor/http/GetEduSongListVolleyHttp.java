/*
 * Sends a GET request for a song list through a caller-supplied Volley queue and passes a
 * successful JSON reply to EduSongListCallBack. The caller builds the object with a context and a
 * queue, may call setCallback, then calls addJsonObjectRequest. The listeners read mContext and
 * mCallBack only when the reply arrives, so a callback set after the request is queued is still
 * used.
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

public class GetEduSongListVolleyHttp {
	/** 接口的请求方式。get */
	private static final int METHOD = Request.Method.GET;
	
	private Context mContext;
	private RequestQueue mQueue;
	private EduSongListCallBack mCallBack;
	
	public GetEduSongListVolleyHttp(Context context, RequestQueue requestQueue) {
		this.mContext = context;
		this.mQueue = requestQueue;
	}

	public void setCallback(EduSongListCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}
	
	/**
	 * get方式添加请求
	 * @param url 网络连接地址
	 * @param params get参数列表
	 */
	public void addJsonObjectRequest(String url, Map<String, String> params)  {
		JsonRequest<JSONObject> jsonRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				boolean success;
				try {
					// getBoolean throws when success is missing or not a boolean, which drops into
					// the catch and shows the faile toast; a false value does nothing at all.
					success = response.getBoolean("success");
					if(success) {//正常返回数据
						if (null != mCallBack) {
							mCallBack.getSongCallback(response);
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
	public interface EduSongListCallBack {
		public void getSongCallback(JSONObject response);
	}
}
