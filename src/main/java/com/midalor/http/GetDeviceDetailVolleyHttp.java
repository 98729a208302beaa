/*
 * Fetches one device's details with a GET and passes the JSON on only when its success flag is
 * true. Every other outcome ends in a toast: a false flag or a parse problem shows the generic
 * failure text, and a Volley error shows the network failure text. No re-login dialog is raised
 * here, whatever code the reply carries.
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
 * 获得设备详细信息领域类
 *
 */
public class GetDeviceDetailVolleyHttp {
	
	private static final int METHOD = Request.Method.GET;
	
	private GetDeviceCallBack mCallBack;
	private Context mContext;
	private RequestQueue mQueue;
	
	public GetDeviceDetailVolleyHttp(Context context, RequestQueue queue){
		mContext = context;
		mQueue = queue;
	}
	
	public void setCallback(GetDeviceCallBack callBack){
		mCallBack = callBack;
	}
	
	public void addJsonObjectRequest(String url, Map<String, String> params){
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(
				METHOD, url, params,new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
				        try {
							 // getBoolean throws on a missing or non-boolean flag, and the catch
							 // turns that into the same failure toast as a false flag.
							 boolean success = response.getBoolean("success");
							 if(success){
								 if(mCallBack != null ){
									 mCallBack.successCallback(response);
								 }
							 }else{
								 ToastUtil.showToast(mContext, R.string.faile, 3000);
							 }
					    }  catch (Exception e) {
							 // Also reached if successCallback throws, so callback errors look
							 // like server failures.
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
			 mQueue.add(jsonObjectRequest);
		 }
	}
	
	public interface GetDeviceCallBack{
		public void successCallback(JSONObject response);
	}
}
