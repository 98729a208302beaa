/*
 * Posts a nickname-update request through VolleyJsonUtil and, when the reply's "success" is true,
 * passes the whole JSON object to the registered callback. A false reply is checked for a numeric
 * code: two specific codes open a ReloginDialog titled with the matching message, and any other
 * code is ignored. A parse error in the reply shows a failure toast and a transport error shows a
 * network toast, both for 3000 ms, using the context given to the constructor.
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
import com.midalor.view.ReloginDialog;

import java.util.Map;

import org.json.JSONObject;

public class UpdateFamilyGroupNicknameVolleyHttp {
    private static final int METHOD = Request.Method.POST;
    private Context mContext;
    private RequestQueue mQueue;
    private UpdateFamilyGroupNicknameCallBack mCallBack;

    public UpdateFamilyGroupNicknameVolleyHttp(Context c, RequestQueue q) {
        mContext = c;
        mQueue = q;
    }

    public void setCallback(UpdateFamilyGroupNicknameCallBack callBack) {
        mCallBack = callBack;
    }

    public void addJsonObjectRequest(String url, Map<String, String> params) {
        JsonRequest<JSONObject> jsonObjectRequest = VolleyJsonUtil.createJsonObjectRequest(METHOD, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        if (mCallBack != null) {
                            mCallBack.getUpdateNicknameCallback(response);
                        }
                    } else {
                        // optInt yields 0 when "code" is absent or not numeric, so such replies
                        // fall through both branches silently.
                        int code = response.optInt("code");
                        if (2205 == code) {
                            ReloginDialog reloginDialog = new ReloginDialog(mContext);
                            // Builder is an inner class of ReloginDialog, so an instance is
                            // created just to construct it; the dialog that is shown is the one
                            // create() returns.
                            ReloginDialog.Builder builder = reloginDialog.new Builder(mContext);
                            ReloginDialog dialog = builder.setTitle(R.string.relogin_token_fail).create();
                            dialog.show();
                        } else if (2204 == code) {
                            ReloginDialog reloginDialog = new ReloginDialog(mContext);
                            ReloginDialog.Builder builder = reloginDialog.new Builder(mContext);
                            ReloginDialog dialog = builder.setTitle(R.string.relogin_other_login).create();
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(mContext, R.string.faile, 3000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(mContext, R.string.network_faile, 3000);

            }
        });
        // A null queue means the request is never sent and no callback or toast follows.
        if (mQueue != null) {
            mQueue.add(jsonObjectRequest);
        }
    }

    public interface UpdateFamilyGroupNicknameCallBack {

        void getUpdateNicknameCallback(JSONObject json);
    }

}
