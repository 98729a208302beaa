/*
 * Fetches a list with a GET to a caller-supplied URL and treats a reply code of 62400 as the only
 * success. Any other code is turned into a VolleyError carrying that code. The callback therefore
 * sees server refusals and network failures through the same onError method.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class LiaoBaVoiceListVolleyHttp {
    private Context context;
    private RequestQueue queue;
    private static final int METHOD = Method.GET;
    private static final String TAG = "LiaoBaVoiceListVolleyHttp";

    public LiaoBaVoiceListVolleyHttp(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    public void addJsonObjectRequest(String url,Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil
                .createJsonObjectRequest(METHOD, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.i(TAG, "response:" + response);
                                // optInt returns 0 when code is missing, which is reported as
                                // "code:0".
                                int code = response.optInt("code");
                                // With no callback set, a 62400 reply shows the network_faile
                                // toast; with one set, success shows no toast.
                                if (62400==code) {
                                    if (callback != null) {
                                        callback.onSuccess(response);
                                    }else {
                                        ToastUtil.showToast(context, R.string.network_faile, 3000);
                                    }

                                } else if (callback != null) {
                                    // For example, code 62401 reaches onError as a VolleyError
                                    // with message "code:62401" and no toast; with no callback,
                                    // such a reply is dropped.
                                    callback.onError(new VolleyError("code:" + code));
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtil.i(TAG,
                                        TAG);
                                // Network errors always toast, callback or not, and then pass
                                // Volley's original error on.
                                ToastUtil.showToast(context,
                                        R.string.network_faile, 3000);
                                if (callback != null) {
                                    callback.onError(error);
                                }
                            }
                        });
        if (queue != null) {
            queue.add(jsonObjectRequest);
        }
    }

    private LiaoBaVoiceListVolleyHttpCallBack callback;

    public void setCallback(LiaoBaVoiceListVolleyHttpCallBack callback) {
        this.callback = callback;
    }

    /**
     * onError receives both Volley transport errors and errors built from unexpected reply codes.
     */
    public interface LiaoBaVoiceListVolleyHttpCallBack {
        public void onSuccess(JSONObject result);

        public void onError(VolleyError error);
    }
}
