/*
 * Posts parameters to a caller-supplied URL and logs the URL and the reply. Every parsed reply
 * goes to an optional listener without its content being examined. Network errors are only logged,
 * so the listener is not called at all when the request fails; callers must not rely on onSuccess
 * to learn that the request has finished.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;
import com.midalor.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class LiaobaChatExamineVolleyHttp {
	private Context context;
	private RequestQueue queue;
	private static final int METHOD = Method.POST;
	private static final String TAG="LiaobaChatExamineVolleyHttp";
	
	public LiaobaChatExamineVolleyHttp(Context context, RequestQueue queue) {
		this.context = context;
		this.queue = queue;
	}

	public void addStringRequest(String url,Map<String, String> params) {
	    LogUtil.i(TAG, "url:"+url);
	    JsonRequest<JsonObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url,params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			    LogUtil.i(TAG, response.toString());
			    // The whole reply is passed through; judging success from its fields is left to
			    // the listener.
			    if (callback != null) {
                    callback.onSuccess(response);
                }
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			    LogUtil.i(TAG, "onErrorResponse");
			}
		});
		if (queue != null) {
			queue.add(jsonObjectRequest);
		}
	}
	
	private LiaobaChatExamineListener callback;

    public void setCallback(LiaobaChatExamineListener callback) {
        this.callback = callback;
    }

    /**
     * With only onSuccess, a listener has no way to learn of a failed request.
     */
    public interface LiaobaChatExamineListener{
	    public void onSuccess(JSONObject result);
	}
}
