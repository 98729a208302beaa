/*
 * Posts a map of parameters as JSON to a fixed group endpoint while a NetLoadingDialog is on
 * screen, then reports the result. A reply with the success flag calls checkContactsSucess on the
 * registered callback. A failure reply maps four known codes to toasts, and a transport error
 * shows network_faile. The dialog is dismissed on each path: in the reply listener, in the error
 * listener, or at once when there is no queue.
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
import com.midalor.view.NetLoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class CheckContactsVolleyHttp {
    private static final String URL = "http://api.example:8090/hm/group/examine";
    private static final int METHOD = Request.Method.POST;
    private static final String TAG = "CheckContactsVolleyHttp";
    
    private Context mContext;
    private RequestQueue mQueue;
    private CheckContactsCallBack mCallBack;

    public interface CheckContactsCallBack {
        public void checkContactsFaile();
        public void checkContactsSucess();
    }
    
    public CheckContactsVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallBack(CheckContactsCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(Map<String, String> params){
        // The dialog is shown before the request is queued, so every later path must dismiss it or
        // it stays on screen.
        final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
        dialog.show();
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, URL,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, "response = " + response);
                // Dismissing before parsing means an exception in the try block cannot leave the
                // dialog open.
                if(dialog != null){
                    dialog.dismiss();
                }
                try {
                    boolean success = response.optBoolean("success");
                    if (success) {
                        if(mCallBack != null){
                            mCallBack.checkContactsSucess();
                        }
                    } else {
                        // The code is read only on failure. optInt gives 0 when the code is
                        // missing, which matches no branch, so such a reply shows nothing.
                        int code = response.optInt("code");
                        if (23241 == code) {
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        } else if (23242 == code) {
                            ToastUtil.showToast(mContext, R.string.no_manager, 3000);
                        } else if (23224 == code) {
                            ToastUtil.showToast(mContext, R.string.contacts_has_exist, 3000);
                            
                        } else if (23223 == code) {
                            ToastUtil.showToast(mContext, R.string.constacts_10, 3000);
                            
                        }
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by checkContactsSucess, since it runs
                    // inside the try, and reports them with the faile toast.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, "error = " + error);
                if(dialog != null){
                    dialog.dismiss();
                }
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);
            }
        });
        if (null != mQueue) {
            mQueue.add(jsonObjectRequest);
        } else {
            // With no queue no listener will ever run, so the dialog is closed here instead.
            dialog.dismiss();
        }
    }
}
