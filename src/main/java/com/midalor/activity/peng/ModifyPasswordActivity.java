/*
 * Sets a new password for an account whose old password comes in with the launching intent,
 * together with the account name. The user id is read from shared preferences. On confirm, the new
 * password's trimmed length is checked. Both passwords are then AES-encrypted through AESOperator
 * and posted to the revise endpoint by ChangeUserPasswordVolleyHttp on this activity's own Volley
 * queue. A reply whose success flag is true closes the screen, and the queue is stopped in
 * onDestroy.
 */
package com.midalor.activity.peng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.BaseActivity;
import com.midalor.http.ChangeUserPasswordVolleyHttp;
import com.midalor.util.AESOperator;
import com.midalor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
    private RequestQueue mRequestQueue;
    private ViewTitleBar viewtitle_modify_password;
    private TextView modify_password_count_context;
    private EditText modify_password_password_edittext;
    private String userId;
    private String mobilePhone;
    private String oldpassword;
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password_layout);
        init();
    }
    private void init(){
        sp=getSharedPreferences("preferences_key",MODE_PRIVATE);
        // Falls back to an empty string when no id was stored, and the request is still built with
        // that value.
        userId = sp.getString("userid", "");
        Intent intent =getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry extras holding
        // "account" and "oldpassword".
        mobilePhone = intent.getExtras().getString("account");
        oldpassword =intent.getExtras().getString("oldpassword");
        viewtitle_modify_password=(ViewTitleBar) findViewById(R.id.viewtitle_modify_password);
        modify_password_count_context=(TextView) findViewById(R.id.modify_password_count_context);
        modify_password_password_edittext=(EditText) findViewById(R.id.modify_password_password_edittext);
        // One queue per activity; the change request runs on it, and onDestroy stops it.
        mRequestQueue =Volley.newRequestQueue(this);
        //取消
        viewtitle_modify_password.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //确定
        viewtitle_modify_password.setSureListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newpassword=modify_password_password_edittext.getText().toString().trim();
                // The trimmed length must be 6 to 16 inclusive. For example, "abc12" (5
                // characters) shows the length toast and sends nothing, while a 16-character entry
                // is accepted.
                if(!TextUtils.isEmpty(newpassword)&&newpassword.length()>=6&&newpassword.length()<=16){
                    try {
                        newpassword=AESOperator.getInstance().encrypt(newpassword);
                        // The old password from the intent is encrypted in the same way, so the
                        // server receives both values in AES form.
                        String aes_old_password=AESOperator.getInstance().encrypt(oldpassword);
                        String url="http://api.example:8090/hm/user/revise";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", userId);
                        params.put("originalPassWord",aes_old_password);
                        params.put("revisePassWord", newpassword);
                        changePassword(url, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showToast(ModifyPasswordActivity.this, R.string.password_must_six_sixteen, 3000);
                }
            }
        });
        // The count label shows the account passed in by the caller.
        modify_password_count_context.setText(mobilePhone);
    }


    /**
     * 更改用户密码
     * @param url
     * @param params
     */
    private void changePassword(String url, Map<String, String> params){
        ChangeUserPasswordVolleyHttp changePasswordVolleyHttp=new ChangeUserPasswordVolleyHttp(this,mRequestQueue);
        changePasswordVolleyHttp.setCallback(new ChangeUserPasswordVolleyHttp.ChangePasswordCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean success = response.optBoolean("success");
                    if(success){
                        ModifyPasswordActivity.this.finish();
                    }
                } catch (Exception e) {

                }
            }
        });
        changePasswordVolleyHttp.addStringRequest(url, params);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue that init created, before the base class tears
        // down.
        mRequestQueue.stop();
        super.onDestroy();
    }
}
