/*
 * Makes a form-style request through Volley's StringRequest and passes the raw string body, or the
 * VolleyError, straight to an IVolleyHttpCallBack. The parameters are supplied through getParams
 * instead of as JSON. The method defaults to GET and can be changed with setMethod before each
 * call.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class CommonVolleyHttp implements IBaseVolleyHttp {
    /**
     * The field is per instance and protected, so a subclass or setMethod can switch the verb.
     * addObjectRequest reads it when it builds the request.
     */
    protected int METHOD = Request.Method.GET;
    protected Context context;
    protected RequestQueue mQueue;
    protected IVolleyHttpCallBack callBack;

    public CommonVolleyHttp(Context context, RequestQueue mQueue) {
        this.context = context;
        this.mQueue = mQueue;
    }

    @Override
    public void addObjectRequest(String url, final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(METHOD, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (null != callBack) {
                    callBack.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != callBack) {
                    callBack.onError(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The queue passed to the constructor is used here as given, so it must be non-null before
        // this is called.
        mQueue.add(stringRequest);
    }

    @Override
    public void setCallBack(IVolleyHttpCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMethod(int method){
        this.METHOD = method;
    }
}
