/*
 * Sends a POST with the caller's parameters to a fixed group contact-list endpoint while a loading
 * dialog is shown. It then turns the JSON reply into a callback or user feedback. A successful
 * reply calls joinSuccess on the registered callback. A failed reply is mapped by its numeric code
 * to a toast, or for two codes to a relogin dialog. Network errors close the dialog and show a
 * network-failure toast. The callback field is read when the reply arrives, so setCallBack may be
 * called after addJsonObjectRequest as long as it happens before delivery.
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
import com.midalor.view.NetLoadingDialog;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class JoinGroupVolleyHttp {
    private static final String TAG = "JoinGroupVolleyHttp";
    private static final int METHOD = Method.POST;
    private static final String URL = "http://api.server.example:8090/hm/group/cwatch/contactList/active";
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Optional; when null, a successful join produces no visible result from this class.
     */
    private JoinGroupCallBack mCallBack;

    public JoinGroupVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }

    public void setCallBack(JoinGroupCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void addJsonObjectRequest(Map<String, String> params) {
        // Kept final and local so both listeners can close it; each listener dismisses it before
        // anything else is shown or called.
        final NetLoadingDialog dialog = new NetLoadingDialog(mContext);
        dialog.show();
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.
            createJsonObjectRequest(METHOD, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, "response = " + response);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            // optBoolean yields false when success is missing or not a boolean, so
                            // a malformed reply takes the failure branch instead of throwing.
                            boolean success = response.optBoolean("success");
                            if (success) {
                                if (mCallBack != null) {
                                    mCallBack.joinSuccess();
                                }
                            } else {
                                // optInt yields 0 for a missing code, which matches no branch and
                                // ends in the generic failure toast.
                                int code = response.optInt("code");
                                if (23220 == code) {
                                    ToastUtil.showToast(mContext,
                                            R.string.faile, 3000);
                                } else if (23223 == code) {
                                    ToastUtil.showToast(mContext,
                                            R.string.contact_exist, 3000);
                                } else if (23224 == code) {
                                    ToastUtil.showToast(mContext,
                                            R.string.contacts_has_exist, 3000);
                                } else if (2205 == code) {
                                    // Builder is an inner class of ReloginDialog, so an outer
                                    // instance is created only to construct it; codes 2205 and
                                    // 2204 build the same dialog and differ only in the title
                                    // resource.
                                    ReloginDialog relogin = new ReloginDialog(mContext);
                                    ReloginDialog.Builder builder =
                                            relogin.new Builder(mContext);
                                    ReloginDialog mDialog =
                                            builder.setTitle(R.string.relogin_token_fail)
                                                    .create();
                                    mDialog.show();
                                } else if (2204 == code) {
                                    ReloginDialog relogin = new ReloginDialog(mContext);
                                    ReloginDialog.Builder builder =
                                            relogin.new Builder(mContext);
                                    ReloginDialog mDialog =
                                            builder.setTitle(R.string.relogin_other_login)
                                                    .create();
                                    mDialog.show();
                                } else {
                                    ToastUtil.showToast(mContext,
                                            R.string.faile, 3000);
                                }
                            }
                        } catch (Exception e) {
                            // Anything thrown while handling the reply, including from
                            // joinSuccess, ends here with the same failure toast as an unknown
                            // code.
                            e.printStackTrace();
                            ToastUtil.showToast(mContext, R.string.faile, 3000);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtil.showToast(mContext, R.string.network_faile, 3000);
                    }
                });
        if (mQueue != null) {
            mQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Implemented by the caller to react to a completed join; it receives nothing from the reply.
     */
    public interface JoinGroupCallBack {
        public void joinSuccess();
    }
}
