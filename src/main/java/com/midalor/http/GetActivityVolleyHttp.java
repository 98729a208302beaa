/*
 * Requests activity data with a GET to an endpoint fixed in this class. Only replies whose success
 * flag is true are passed to the callback. Failure replies, network errors and exceptions all end
 * silently, so the caller hears nothing unless the request succeeds.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获得活动动态领域
 *
 */
public class GetActivityVolleyHttp {

	private static final int  METHOD = Request.Method.GET;
	/**
	 * Because the endpoint is fixed here, addJsonObjectRequest takes only parameters and no URL.
	 */
	private static final String URL = "http://d.service.example:8090/hm/activity" ;

	private GetActivityCallBack mCallback;
	private Context mContext;
	private RequestQueue mQueue;

	public GetActivityVolleyHttp(Context context, RequestQueue queue){
		mContext = context;
		mQueue = queue;
	}

	public void setCallback(GetActivityCallBack callback){
		mCallback = callback;
	}

	public void addJsonObjectRequest(Map<String, String> params){
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(
				METHOD, URL, params,new Response.Listener<JSONObject>(){
					@Override
					public void onResponse(JSONObject response) {
				        try {
				        	// optBoolean yields false for a missing or non-boolean flag, so such
				        	// replies are dropped rather than thrown.
				        	boolean success = response.optBoolean("success");
							if(success){
								if(mCallback != null){
									mCallback.getSuccess(response);
								}
							}
					    }  catch (Exception e) {
					    	// Mainly reached when getSuccess itself throws, since optBoolean does
					    	// not throw.
					    	e.printStackTrace();
						}
					}
	            }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		 if (mQueue != null) {
			 mQueue.add(jsonObjectRequest);
		 }
	}

	public interface GetActivityCallBack{
		public void getSuccess(JSONObject response);
	}
}
