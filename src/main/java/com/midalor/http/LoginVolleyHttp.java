/*
 * Posts login parameters to a fixed user-login endpoint and passes the whole reply to loginSuccess
 * when its success flag is true. Failed logins with codes 2201, 2202, 2203 or 2204 show a matching
 * toast, and other failure codes show nothing. Network errors are logged and toasted. The callback
 * is never told of a failure.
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

import java.util.Map;

import org.json.JSONObject;

public class LoginVolleyHttp {
    private static final String TAG = "LoginVolleyHttp";
    private static final int METHOD = Method.POST;
    private static final String URL = "http://api.server.example:8090/hm/user/login";
    private Context mContext;
    private RequestQueue mQueue;
    /**
     * Optional; without it, a successful login has no effect beyond the log line.
     */
    private LoginCallBack mCallBack;

    public LoginVolleyHttp(Context context, RequestQueue queue) {
        this.mContext = context;
        this.mQueue = queue;
    }

    public void setCallBack(LoginCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void addJsonObjectRequest(Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD,
                URL, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, "response = " + response);
                        try {
                            // getInt and getBoolean throw when a field is missing or has the wrong
                            // type, and code is read first, so a reply without a numeric code goes
                            // to the catch and loginSuccess is not called even if success is true.
                            int code = response.getInt("code");
                            boolean success = response.getBoolean("success");
                            // Success is checked before any code comparison, so a successful
                            // reply's code value is ignored.
                            if (success) {
                                if (mCallBack != null) {
                                    mCallBack.loginSuccess(response);
                                }
                            } else if (2201 == code) {
                                ToastUtil.showToast(mContext,
                                        R.string.login_system_faile, 3000);
                            } else if (2202 == code) {
                                ToastUtil.showToast(mContext,
                                        R.string.login_accout_no_exist, 3000);
                            } else if (2203 == code) {
                                ToastUtil.showToast(mContext,
                                        R.string.login_accout_password_error, 3000);
                            } else if (2204 == code) {
                                ToastUtil.showToast(mContext,
                                        R.string.login_other_user, 3000);
                            }
                        } catch (Exception e) {
                            // Parse failures and exceptions from loginSuccess are only printed;
                            // the user sees no toast.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "error = " + error);
                        ToastUtil.showToast(mContext, R.string.network_faile, 3000);
                    }
                });
        if (mQueue != null) {
            mQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Called only for successful replies, with the full reply object.
     */
    public interface LoginCallBack {
        public void loginSuccess(JSONObject result);
    }
}
