/*
 * Sends a GET carrying the parameters to a URL the caller gives, to learn whether a phone number
 * already exists, then calls one of two callback methods. Unlike the sibling classes it ignores
 * any success flag and switches on the code alone. Code 0 calls checkPhoneNoExist, code 1 calls
 * checkPhoneExist, and any other code shows the faile toast.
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

public class CheckPhoneVolleyHttp {
    private static final int METHOD = Request.Method.GET;
    private static final String TAG = "CheckPhoneVolleyHttp";
    
    private Context mContext;
    private RequestQueue mQueue;
    private CheckPhoneCallBack mCallBack;

    public interface CheckPhoneCallBack {
        public void checkPhoneNoExist();
        public void checkPhoneExist();
    }
    
    public CheckPhoneVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallBack(CheckPhoneCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(String url, Map<String, String> params){
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, "response = " + response);
                try {
                    // getInt throws when the code is absent or not numeric, so such a reply lands
                    // in the catch block and shows faile instead of being read as 0.
                    int code = response.getInt("code");
                    // Example: a body with code 1 calls checkPhoneExist, while code 2 shows faile
                    // and calls nothing.
                    if (code == 0) {
                        if(mCallBack != null){
                            mCallBack.checkPhoneNoExist();
                        }
                    }else if(1 == code){
                        if(mCallBack != null){
                            mCallBack.checkPhoneExist();
                        }
                    } else {
                        ToastUtil.showToast(mContext, R.string.faile, 3000);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the callback methods are caught here too, because they
                    // run inside the try.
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
        if (null != mQueue) {
            mQueue.add(jsonObjectRequest);
        }
    }
}
