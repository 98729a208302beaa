/*
 * Posts the map to a URL the caller gives and reduces the reply to success or failure on the
 * listener. Success is read with optBoolean, so a reply missing it counts as a failure instead of
 * throwing. The code field is never inspected. Network errors show a toast and never reach the
 * listener.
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

import java.util.Map;

import org.json.JSONObject;

public class RegistCheckCodeVolleyHttp {
	private static final String TAG = "RegistCheckCodeVolleyHttp";
	
	
	
	private Context context;
	private RequestQueue queue;
	private RegistCheckCodeHttpListener listener;
	
	private static final int METHOD = Method.POST;

	public RegistCheckCodeVolleyHttp(Context context, RequestQueue queue) {
		super();
		this.context = context;
		this.queue = queue;
	}
	
	public  void addJsonObjectRequest(String Url,Map<String,String> map){
		
		 JsonRequest<JSONObject> request = VolleyJsonUtil.createJsonObjectRequest(METHOD, Url, map, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.i(TAG, TAG+":"+response);
				// With no listener set, the reply is only logged. The listener is read when the
				// reply arrives, so setListener may be called after addJsonObjectRequest.
				if(listener!=null){
					boolean res = response.optBoolean("success");
					if(res){
						listener.onSuccess();
					}else{
						listener.onFail();
					}
				}
			}
		}, new Response.ErrorListener() {

			// Neither onSuccess nor onFail runs here, so a listener waiting on one of them gets no
			// signal after a network error.
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(context, R.string.network_faile, 3000);
			}
		});
		 if(queue != null)
			 queue.add(request);
		
	}
	
	public void setListener(RegistCheckCodeHttpListener listener){
		this.listener = listener;
	}
	
	public interface RegistCheckCodeHttpListener{
		void onSuccess();
		void onFail();
	}

}
