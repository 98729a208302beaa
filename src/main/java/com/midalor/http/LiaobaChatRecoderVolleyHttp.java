/*
 * Sends a request to a caller-supplied URL and splits the JSON reply by its success flag. True
 * goes to onSuccess with the whole reply. False goes to onError with a VolleyError whose message
 * is "success:false". Network errors reach onError with Volley's own error, followed by a failure
 * toast.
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

import java.util.Map;

import org.json.JSONObject;

public class LiaobaChatRecoderVolleyHttp {
	private Context context;
	private RequestQueue queue;
	/**
	 * Public, static and not final, so assigning it changes the HTTP method for every instance's
	 * later requests; it starts as GET.
	 */
	public static int  METHOD = Method.GET;
	
	public LiaobaChatRecoderVolleyHttp(Context context, RequestQueue queue) {
		this.context = context;
		this.queue = queue;
	}

	public void addJsonObjectRequest(String url,Map<String, String> params) {
		JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD,url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			    try {
			    	boolean success = response.optBoolean("success");  
			        if (success) {
			        	if(mCallBack != null){
			        		mCallBack.onSuccess(response);
			        	}
			        } else if (mCallBack != null) {
			        	mCallBack.onError(new VolleyError("success:false"));
			        }
				} catch (Exception e) {
					// Reached when a callback throws; the generic failure toast is shown.
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.faile, 3000);
				}  
					
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			  // Unlike the success:false path, a network error also shows a toast after the
			  // callback is notified.
			  if(mCallBack != null){
				  mCallBack.onError(error);
			  }
		        ToastUtil.showToast(context, R.string.network_faile, 3000);
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}

	
	private LiaobaChatRecoderCallBack mCallBack;
    public void setCallBack(LiaobaChatRecoderCallBack callBack){
    	this.mCallBack = callBack;
    }
    
	public interface LiaobaChatRecoderCallBack{
		public void onSuccess(JSONObject result);
		public void onError(VolleyError error);
	}
}
