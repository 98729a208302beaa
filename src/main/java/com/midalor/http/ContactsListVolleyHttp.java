/*
 * Fetches the contact list with a GET to a URL the caller gives while a NetLoadingDialog is shown.
 * A reply with the success flag goes whole to getContactsCallback. Code 2205 or 2204 opens a
 * ReloginDialog titled relogin_token_fail or relogin_other_login, and any other failure shows
 * faile. Both listeners close the loading dialog before doing anything else.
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

public class ContactsListVolleyHttp {
    private static final int METHOD = Request.Method.GET;
    
    private Context mContext;
    private RequestQueue mQueue;
    private ContactsListCallBack mCallBack;
    
    public interface ContactsListCallBack {
        public void getContactsCallback(JSONObject response);
    }
    
    public ContactsListVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }
    
    public void setCallback(ContactsListCallBack callBack) {
        this.mCallBack = callBack;
    }
    
    public void addJsonObjectRequest(String url, Map<String, String> params){
        // The dialog is shown before the request is queued; each listener dismisses it as its
        // first step.
        final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
        dialog.show();
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url,
                params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(dialog != null){
                    dialog.dismiss();
                }
                try {
                    // getBoolean, unlike the optBoolean used in the sibling classes, throws when
                    // success is missing or not a boolean. Such a reply goes to the catch block
                    // and shows the faile toast.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        if(mCallBack != null){
                            mCallBack.getContactsCallback(response);
                        }
                    } else {
                        int code = response.optInt("code");
                        if (2205 == code) {
                            // This instance serves only as the enclosing object the inner Builder
                            // needs. create() returns a new dialog, which replaces d and is the
                            // one shown.
                            ReloginDialog d = new ReloginDialog(mContext);
                            ReloginDialog.Builder builder = d.new Builder(mContext).setTitle(R.string.relogin_token_fail);
                            d = builder.create();
                            d.show();		
                        } else if (2204 == code) {
                            ReloginDialog d = new ReloginDialog(mContext);
                            ReloginDialog.Builder builder = d.new Builder(mContext).setTitle(R.string.relogin_other_login);
                            d = builder.create();
                            d.show();
                        }else{
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from getContactsCallback are caught here as well and shown as
                    // faile.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
