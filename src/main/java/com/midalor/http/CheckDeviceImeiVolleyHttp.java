/*
 * Posts parameters as JSON to a URL the caller gives and passes either the raw reply object or a
 * bare error signal to a listener. It does no parsing and shows no toasts of its own. The listener
 * must be set before the reply arrives; if none is set, both outcomes are dropped.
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

public class CheckDeviceImeiVolleyHttp {
    private static final int METHOD = Request.Method.POST;

    private static final String TAG = "CheckDeviceImeiVolleyHttp";

    private Context context;
    private RequestQueue queue;
    private CheckDeviceImeiVolleyHttpListener listener;

    public CheckDeviceImeiVolleyHttp(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    /**
     * Every reply that Volley delivers as a JSONObject reaches onSuccess, whatever its success
     * flag or code, so the listener must inspect the body itself. When the queue is null nothing
     * is sent and neither method fires.
     */
    public void addJsonObjectRequest(String url, Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // onError receives no VolleyError, so the listener cannot tell one
                            // kind of failure from another.
                            listener.onError();
                        }
                    }
                });
        if (null != queue) {
            queue.add(jsonObjectRequest);
        }
    }

    public interface CheckDeviceImeiVolleyHttpListener {
        void onSuccess(JSONObject response);

        void onError();
    }

    public void setListener(CheckDeviceImeiVolleyHttpListener listener) {
        this.listener = listener;
    }

}
