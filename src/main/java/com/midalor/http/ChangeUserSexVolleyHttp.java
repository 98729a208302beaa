/*
 * Sends a JSON request, using PUT by default, to a URL the caller gives, then turns the reply into
 * toasts and an optional callback. A caller builds the object with a context and a queue, may set
 * a ChangeSexCallback, and then calls addStringRequest. The listener reads the callback field only
 * when the reply arrives, so the callback must be set before that. A reply with the success flag
 * shows the change_success toast, code 23110 also fires onSuccess, and failures show a toast
 * chosen by their code.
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

public class ChangeUserSexVolleyHttp {
    /**
     * This field is public, static and not final, so assigning it changes the HTTP method for the
     * later requests of every instance, not just one.
     */
    public static int METHOD = Request.Method.PUT;
    private Context context;
    private RequestQueue queue;
    
    private ChangeSexCallback callback;
    
    public ChangeUserSexVolleyHttp(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }
    
    /**
     * When the queue is null the request is built but never sent, so no toast or callback follows.
     */
    public void addStringRequest(String url, Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d("Personals_data_A5ctivity", "changenick = " + response.toString());
                try {
                    int code = response.optInt("code");
                    if (response.optBoolean("success")) {
                        ToastUtil.showToast(context, R.string.change_success, 3000);
                        // A success reply with any other code still shows the success toast but
                        // does not call the callback.
                        if (23110 == code) {
                            if (null != callback) {
                                callback.onSuccess();
                            }
                        }
                    } else {
                        // A failure reply whose code is neither 23111 nor 23112 shows nothing at
                        // all.
                        if (23111 == code) {
                            ToastUtil.showToast(context, R.string.myset_updateinfo_fale,
                                    3000);
                        }
                        
                        if (23112 == code) { // 电话重复
                            ToastUtil.showToast(context, R.string.myset_updateinfo_fale_tel,
                                    3000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, R.string.myset_updateinfo_fale, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, R.string.myset_updateinfo_fale, 3000);
            }
        });
        if (null != queue) {
            queue.add(jsonObjectRequest);
        }
    }
    
    public interface ChangeSexCallback {
        public void onSuccess();
    }
    
    public void setCallback(ChangeSexCallback callback) {
        this.callback = callback;
    }
}
