/*
 * Asks a fixed endpoint by POST whether a device is bound and routes the answer. Only replies with
 * the success flag reach the callback: code 23323 goes to deviceBindedCallback and 23326 goes to
 * deviceNoBindedCallback, each with the reply turned back into a string. Failure codes 23321,
 * 23324 and 23325 show toasts, and a transport error shows network_faile.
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

public class CheckDeviceVolleyHttp {
    private static final String URL = "http://api.example:8090/hm/user/check/cwatch";
    private static final int METHOD = Request.Method.POST;
    private static final String TAG = "CheckDeviceVolleyHttp";
    
    private Context mContext;
    private RequestQueue mQueue;
    private CheckDeviceCallBack mCallBack;

    public interface CheckDeviceCallBack {
        public void deviceBindedCallback(String response);
        public void deviceNoBindedCallback(String response);
    }
    
    public CheckDeviceVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallBack(CheckDeviceCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(Map<String, String> params){
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, "response = " + response);
                try {
                    boolean success = response.optBoolean("success");
                    // The code is read before the branch because both the success path and the
                    // failure path switch on it. A missing code becomes 0 and falls through every
                    // branch without any message.
                    int code = response.optInt("code");
                    if (success) {
                        if(23323 == code){
                            if(mCallBack != null){
                                // The callback receives response.toString(), so the receiver has
                                // to parse the JSON again to read its fields.
                                mCallBack.deviceBindedCallback(response.toString());
                            }
                        }else if(23326 == code){
                            if(mCallBack != null){
                                mCallBack.deviceNoBindedCallback(response.toString());
                            }
                        }
                    } else {
                        if(23321 == code){
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        }else if(23324 == code){//设备不存在
                            ToastUtil.showToast(mContext, R.string.device_no_exist, 3000);
                        }else if(23325 == code){
                            ToastUtil.showToast(mContext, R.string.sn_error, 3000);
                        }
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown inside the callbacks, since they run
                    // within the try, and shows the generic faile toast.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, "error = " + error);
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);
            }
        });
        // When the queue is null the request is dropped and no toast appears.
        if (null != mQueue) {
            mQueue.add(jsonObjectRequest);
        }
    }

}
