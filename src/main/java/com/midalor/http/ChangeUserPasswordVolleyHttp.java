/*
 * Sends a POST request that changes the user's password and handles the JSON reply for an
 * Activity. On success the registered callback gets the whole reply, and then a success toast
 * shows. On failure the "code" field picks one of five outcomes: a re-login dialog with one of two
 * titles, or one of three error toasts. Other codes show nothing.
 */
package com.midalor.http;

import android.app.Activity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.midalor.R;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 更改用户密码
 */
public class ChangeUserPasswordVolleyHttp {
    protected static final String TAG = "ChangePasswordVolleyHttp";
    public static int METHOD = Method.POST;
    private Activity activity;
    private RequestQueue queue;
    private ChangePasswordCallback callback;

    public ChangeUserPasswordVolleyHttp(Activity activity, RequestQueue queue) {
        super();
        this.activity = activity;
        this.queue = queue;
    }

    public void addStringRequest(String url, Map<String, String> params) {
        // Method.POST is passed directly, so reassigning the public METHOD field does not change
        // this request.
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, "changepassword = " + response.toString());
                try {
                    // optBoolean returns false for a missing "success", sending such a reply to
                    // the failure branch.
                    if (response.optBoolean("success")) {
                        if (callback != null) {
                            // The callback gets the full reply so the caller can read any fields
                            // it needs. It runs before the success toast.
                            callback.onSuccess(response);
                        }
                        ToastUtil.showToast(activity, R.string.change_success, 3000);
                    } else {
                        int code = response.optInt("code");
                        // The checks form one else-if chain, so at most one dialog or toast
                        // appears. A missing "code" yields 0 and matches none.
                        if (2205 == code) {
                            ReloginDialog reloginDialog = new ReloginDialog(activity);
                            // ReloginDialog.Builder is an inner class, so a ReloginDialog instance
                            // must exist first to create it.
                            ReloginDialog dialog = reloginDialog.new Builder(activity).setTitle(R.string.relogin_token_fail).create();
                            dialog.show();
                        } else if (2204 == code) {
                            ReloginDialog reloginDialog = new ReloginDialog(activity);
                            ReloginDialog dialog = reloginDialog.new Builder(activity).setTitle(R.string.relogin_other_login).create();
                            dialog.show();

                        } else if (23111 == code) {
                            ToastUtil.showToast(activity, R.string.myset_updateinfo_fale, 3000);
                        } else if (23112 == code) {
                            ToastUtil.showToast(activity, R.string.myset_updateinfo_fale_tel, 3000);
                            //23113	原密码错误
                        } else if (23113 == code) {
                            ToastUtil.showToast(activity, R.string.old_password_error, 3000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are logged only, with no toast and no callback.
                LogUtil.d(TAG, "changepassword error= " + error.toString());
            }
        });
        if (queue != null) {
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * The field is read when the reply arrives, so the callback must be set before then. If it is
     * still null, success shows only the toast.
     */
    public void setCallback(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    public static interface ChangePasswordCallback {
        void onSuccess(JSONObject response);
    }
}
