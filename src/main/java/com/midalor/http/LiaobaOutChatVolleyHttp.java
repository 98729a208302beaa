/*
 * Fires a POST with an empty parameter map to a caller-supplied URL and only logs whether it
 * succeeded or failed; nothing is reported back to the caller.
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

public class LiaobaOutChatVolleyHttp {
    protected static final String TAG = "LiaobaOutChatVolleyHttp";
    private Context context;
    /**
     * A protected instance field, not a constant, so a subclass or same-package code can change
     * the method per instance before addStringRequest.
     */
    protected int METHOD = Method.POST;
    private RequestQueue mQueue;

    public LiaobaOutChatVolleyHttp(Context context, RequestQueue mQueue) {
        this.context = context;
        this.mQueue = mQueue;
    }

    public void addStringRequest(String url) {
        // A fresh empty map on each call, so any data the request needs must be in the URL.
        Map<String, String> params = new HashMap<String, String>();
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
                .createJsonObjectRequest(METHOD, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.i(TAG,"success");
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil.i(TAG,"error");
                            }
                        });
        // The queue is used without a null check, so the constructor must receive a non-null
        // queue.
        mQueue.add(jsonObjectRequest);
    }
}
