/*
 * Sends a POST whose body is the given string map as JSON, built by
 * VolleyJsonUtil.createJsonObjectRequest. It hands the parsed reply to the registered callback
 * only when the reply's "success" field is true. The callback field is read when the response
 * arrives, so setCallback may run after addJsonObjectRequest as long as it runs before the reply;
 * with no callback set, a successful reply is dropped.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class StepShareVolleyHttp {
    private static final int METHOD = Request.Method.POST;
    private Context mContext;
    private RequestQueue mQueue;
    private StepShareCallBack mCallBack;

    public StepShareVolleyHttp(Context c, RequestQueue q) {
        mContext = c;
        mQueue = q;
    }

    public void setCallback(StepShareCallBack callBack) {
        mCallBack = callBack;
    }

    public void addJsonObjectRequest(String url, Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws when "success" is missing or not a boolean, which lands in
                    // the catch and shows the failure toast; an explicit false does nothing.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        if (mCallBack != null) {
                            mCallBack.onSucc(response);
                        }
                    }

                } catch (Exception e) {
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i("error", error.toString());
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);
            }
        });
        // With a null queue the request is built but never sent, though building it has already
        // updated VolleyJsonUtil's duplicate-filter state.
        if (mQueue != null) {
            mQueue.add(jsonObjectRequest);
        }
    }

    public interface StepShareCallBack {
        void onSucc(JSONObject json);
    }
}
