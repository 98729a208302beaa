/*
 * Posts an application to the given URL and turns the reply's numeric code into a localized
 * message. That message goes to the listener together with the raw JSON. A switch covers six known
 * codes, and every other code falls back to the same text as 62321. Network failures show a toast
 * and then call onError. The listener field is read at delivery time, so setCallback still works
 * after addStringRequest if it is called before the reply arrives.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonObject;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class LiaoBaChatApplyVolleyHttp {
    private static final int METHOD = Method.POST;
    private static final String TAG = "LiaoBaChatApplyVolleyHttp";

    private Context context;
    private RequestQueue queue;

    public LiaoBaChatApplyVolleyHttp(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    public void addStringRequest(String url, Map<String, String> params) {
        JsonRequest<JsonObject> jsonObjectRequest = VolleyJsonUtil
                .createJsonObjectRequest(METHOD, url, params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Always overwritten by the switch, so the listener never receives
                                // this initial value.
                                String  exception ="";
                                // optInt gives 0 when code is absent, which takes the default
                                // branch and reports application_failed.
                                int code = response.optInt("code");
                                LogUtil.i(TAG,code+"");
                                switch (code) {
                                // Only this case also logs the full response body.
                                case 62320:
                                    exception = context.getResources().getString(R.string.send_successful_application);
                                    LogUtil.i(TAG,"response"+response.toString()); 
                                    break;
                                case 62321:
                                  exception = context.getResources().getString(R.string.application_failed);
                                    break;
                                case 62322:
                                  exception = context.getResources().getString(R.string.not_online_failed);
                                    break;    
                                case 62323:
                                  exception = context.getResources().getString(R.string.in_chat_failed);
                                    break;
                                case 62324:
                                  exception = context.getResources().getString(R.string.can_not_to_self_voice);
                                    break;    
                                case 62325:
                                  exception = context.getResources().getString(R.string.not_admin);
                                    break;   
                                default:
                                  exception = context.getResources().getString(R.string.application_failed);
                                    break;
                                }

                                // onSuccess is called for every reply, not just 62320, so the
                                // listener must inspect the code in response to tell an accepted
                                // application from a refusal; for example, code 62322 delivers the
                                // not_online_failed text through onSuccess.
                                if(mListener != null){
                                    mListener.onSuccess(exception,response);
                                } 
                                
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The toast is shown even when a listener is registered, and
                                // before onError is called.
                                ToastUtil.showToast(context,
                                        R.string.network_faile, 3000);
                                if(mListener != null){
                                    mListener.onError();
                                }
                            }
                        });
        if (queue != null) {
            queue.add(jsonObjectRequest);
        }
    }

    private LiaoBaChatApplyVolleyHttpListener mListener;

    public void setCallback(LiaoBaChatApplyVolleyHttpListener mListener) {
        this.mListener = mListener;
    }

    /**
     * onSuccess carries the resolved message and the raw reply; onError carries no error details.
     */
    public interface LiaoBaChatApplyVolleyHttpListener {
        public void onSuccess(String msg, JSONObject response);

        public void onError();
    }
}
