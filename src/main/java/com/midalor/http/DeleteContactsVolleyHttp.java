/*
 * Deletes a contact by sending a DELETE with JSON parameters to a URL the caller gives while a
 * NetLoadingDialog is shown. A reply with the success flag goes to deleteSuccess. Failure codes
 * 23231, 23232 and 23233 show toasts, while 2205 and 2204 open a ReloginDialog with a
 * token-failure or other-login title, as the contact list request does. Any other failure code
 * shows nothing, and transport errors show network_faile.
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
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class DeleteContactsVolleyHttp {
    private static final int METHOD = Request.Method.DELETE;
    
    private Context mContext;
    private RequestQueue mQueue;
    private DeleteContactsCallBack mCallBack;

    public interface DeleteContactsCallBack {
        public void deleteSuccess(JSONObject response);
    }
    
    public DeleteContactsVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallback(DeleteContactsCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(String url, Map<String, String> params){
        final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
        dialog.show();
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog is closed before parsing, so neither the relogin dialog nor a
                // toast appears on top of it.
                if(dialog != null){
                    dialog.dismiss();
                }
                try {
                    boolean success = response.optBoolean("success");
                    if (success) {
                        if(mCallBack != null){
                            mCallBack.deleteSuccess(response);
                        }
                    } else {
                        // optInt yields 0 for a missing code, which matches no branch, so such a
                        // failure reply produces no message.
                        int code = response.optInt("code");
                        if (23231 == code) {
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        } else if (23232 == code) {
                            ToastUtil.showToast(mContext, R.string.no_manager, 3000);
                        } else if (23233 == code) {
                            ToastUtil.showToast(mContext, R.string.manager_no_delete, 3000);
                        } else if (2205 == code) {
                            // The first dialog is needed only as the enclosing instance for the
                            // inner Builder. The dialog returned by create() is the one shown.
                            ReloginDialog d = new ReloginDialog(mContext);
                            ReloginDialog.Builder builder = d.new Builder(mContext).setTitle(R.string.relogin_token_fail);
                            d = builder.create();
                            d.show();		
                        } else if (2204 == code) {
                            ReloginDialog d = new ReloginDialog(mContext);
                            ReloginDialog.Builder builder = d.new Builder(mContext).setTitle(R.string.relogin_other_login);
                            d = builder.create();
                            d.show();
                        }
                    }
                } catch (Exception e) {
                    // This catches exceptions thrown by deleteSuccess as well as parsing problems,
                    // and shows faile for both.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path dismisses the dialog too, since a request that fails never
                // reaches onResponse.
                if(dialog != null){
                    dialog.dismiss();
                }
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);
            }
        });
        if (null != mQueue) {
            mQueue.add(jsonObjectRequest);
        }
    }
}
