/*
 * Posts parameters as JSON to a fixed group endpoint to check a user's association state and maps
 * the answer onto five callback methods. Only replies with the success flag call the callback;
 * codes 23400 through 23404 each pick one method, and any other success code does nothing. Every
 * failure reply and every exception shows the faile toast, and a transport error shows
 * network_faile.
 */
package com.midalor.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class CheckUserVolleyHttp {
    private static final String URL = "http://api.example:8090/hm/group/check/user";
    private static final int METHOD = Request.Method.POST;
    
    private Context mContext;
    private RequestQueue mQueue;
    private CheckUserCallBack mCallBack;
    
    public interface CheckUserCallBack {
        public void gotoAssociate();
        public void hadAssociate();
        public void isChecking();
        public void bindSelf();
        public void contactsFull();
    }
    
    public CheckUserVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallBack(CheckUserCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(Map<String, String> params){
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.optBoolean("success");
                    int code = response.optInt("code");
                    if (success) {
                        // Mind the mapping: 23402 calls bindSelf and 23403 calls isChecking, which
                        // is not the order in which the interface declares them.
                        if(23400 == code){
                            if(mCallBack != null){
                                mCallBack.gotoAssociate();
                            }
                        }else if(23401 == code){
                            if(mCallBack != null){
                                mCallBack.hadAssociate();
                            }
                        }else if(23402 == code){
                            if(mCallBack != null){
                                mCallBack.bindSelf();
                            }
                        }else if(23403 == code){
                            if(mCallBack != null){
                                mCallBack.isChecking();
                            }
                        }else if(23404 == code){
                            if(mCallBack != null){
                                mCallBack.contactsFull();
                            }
                        }
                    } else {
                        // Both branches show the same toast. For 23405 it appears only when a
                        // callback is registered, while any other failure code shows it
                        // regardless.
                        if(23405 == code){
                            if(mCallBack != null){
                                ToastUtil.showToast(mContext, R.string.faile, 3000);
                            }
                        }else{
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        }
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the callback methods, since they run
                    // inside the try, and reports them as faile.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);
            }
        });
        if (null != mQueue) {
            mQueue.add(jsonObjectRequest);
        }
    }
}
