/*
 * Sends a PUT with an empty parameter map to a caller-supplied URL and logs the reply or the
 * error; no result reaches the caller.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiaobaStopStatusVolleyHttp {
	private Context context;
	private RequestQueue queue;
	 private static final String TAG ="LiaobaStopStatusVolleyHttp";
	 /**
	  * Public, static and not final, so a reassignment changes the method for all instances from
	  * then on; it starts as PUT.
	  */
	 public static int METHOD = Method.PUT;
	
	public LiaobaStopStatusVolleyHttp(Context context, RequestQueue queue) {
		this.context = context;
		this.queue = queue;
	}
                                                     
	public void addStringRequest(String url) {
	    // Empty on each call, so everything the request needs must already be in the URL.
	    Map<String, String> params = new HashMap<String, String>(); 
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD,url,params ,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.i(TAG,"response::"+response.toString());
			}
		}, new Response.ErrorListener() {

                 @Override
                public void onErrorResponse(VolleyError error) {
                	 LogUtil.i(TAG,"error");
                 }
        });
        // With a null queue the call silently does nothing.
        if (queue != null) {
            queue.add(jsonObjectRequest);
        }
	}
}
