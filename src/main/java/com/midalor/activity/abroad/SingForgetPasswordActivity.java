/*
 * Lets a user request a password-reset link by email. The button handler reads and trims the
 * address and builds a request path from it. sengLink then posts that path through a Volley queue
 * created in onCreate. The JSON reply's success flag decides between a success toast that closes
 * the screen and a failure toast, and transport errors get their own toast. onDestroy stops the
 * queue so its threads do not outlive the screen.
 */
package com.midalor.activity.abroad;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.activity.BaseActivity;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "SingForgetPasswordActivity";
    private EditText edit_send_link_email;
    private Button bt_send_link;
    private String mEmail;
    /**
     * Created in onCreate and stopped in onDestroy; sengLink only enqueues while this is non-null.
     */
    private RequestQueue mRequestQueue;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_in_forget_password_layout);
        mRequestQueue = Volley.newRequestQueue(this);
        sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads started by Volley.newRequestQueue, so they do not keep
        // running after the activity is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    private void initView() {
        bt_send_link = (Button) findViewById(R.id.bt_send_link);
        bt_send_link.setOnClickListener(this);
        edit_send_link_email = (EditText) findViewById(R.id.edit_send_link_email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send_link:
                // Trimming means an address made only of spaces counts as empty and is rejected by
                // the check below.
                mEmail = edit_send_link_email.getText().toString().trim();
                if (TextUtils.isEmpty(mEmail)) {
                    ToastUtil.showToast(this, "Invalid", 3000);
                } else {
                    String url = "http://d.service.example:8090/hm/user/revise/email/"
                            + Uri.encode(mEmail, "@") + "/";
                    // The body map stays empty; the email travels only in the path.
                    Map<String, String> params = new HashMap<String, String>();
                    sengLink(url, params);
                }
                break;

        }

    }

    /**
     * Posts to url through VolleyJsonUtil. Volley delivers both callbacks on the main thread, so
     * they may show toasts and call finish directly.
     */
    private void sengLink(String url, Map<String, String> params) {
        JsonRequest<JSONObject> request = VolleyJsonUtil
                .createJsonObjectRequest(Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.e(TAG,
                                        "regeistresponse = "
                                                + response.toString());
                                try {
                                    // optBoolean yields false when the key is absent or not a
                                    // boolean, so a malformed reply takes the failure branch
                                    // instead of throwing.
                                    boolean success = response
                                            .optBoolean("success");
                                    if (success) {
                                        ToastUtil.showToast(
                                                SingForgetPasswordActivity.this,
                                                "send success", 3000);
                                        // Closing returns to the sign-in screen, which starts this
                                        // one without finishing itself.
                                        finish();
                                    } else {
                                        ToastUtil.showToast(
                                                SingForgetPasswordActivity.this,
                                                "send faile", 3000);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Covers network failures, timeouts and non-success HTTP statuses,
                                // none of which reach onResponse.
                                LogUtil.e(TAG, error.toString());
                                ToastUtil.showToast(
                                        SingForgetPasswordActivity.this,
                                        "Intenet Exception", 3000);
                            }
                        });

        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

}
