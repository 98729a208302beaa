/*
 * System settings screen that shows the stored account and the installed version, and routes taps
 * on its four items through one onClick switch. Changing the password takes two steps. An input
 * dialog takes the old password, and checkPassword posts it AES-encrypted; on response code 23114
 * it opens ModifyPasswordActivity with the account and the plain old password. The about item
 * opens a web page. The update item asks the server for its version and offers a download service
 * when that version compares higher. Logout asks for confirmation first. One Volley queue created
 * in init serves both network requests, and onDestroy stops it.
 */
package com.midalor.activity.peng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.BaseActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.http.GetAppVersionVolleyHttp;
import com.midalor.http.PostOldPasswordVolleyHttp;
import com.midalor.service.UpdateVersionService;
import com.midalor.service.UserService;
import com.midalor.util.AESOperator;
import com.midalor.util.AndroidUtil;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.DialogEditCustom;
import com.midalor.view.SetItemView;
import com.midalor.view.dialog.HintDialog;
import com.midalor.view.dialog.InputAndHint;
import com.midalor.view.dialog.SureAndCancelDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener{
    private SetItemView system_set_current_count;
    private SetItemView system_set_modif_password;
    private SetItemView system_set_about_heremi;
    private SetItemView system_set_check_update;
    private TextView system_set_logout;
    private ViewTitleBar viewtitle_system_set;
    private SharedPreferences sp;
    /**
     * Holds the update dialog that is currently open, so showDialog and its buttons can dismiss
     * and drop it; it is null when none is open.
     */
    private DialogEditCustom mDialog;
    /**
     * Created at the end of init and shared by the password check and the version request.
     */
    private RequestQueue mQueue;
    private String userId;
    private  String mobilePhone;
    private  String TAG ="SystemSetActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set_layout);
        init();
    }
    private void init(){
        // Both values fall back to empty strings when nothing is stored. The account shown here is
        // also the one sent in the password check and passed on to ModifyPasswordActivity.
        sp=getSharedPreferences("preferences_key",MODE_PRIVATE);
        userId = sp.getString("userid", "");
        mobilePhone = sp.getString("account_name", "");
        viewtitle_system_set=(ViewTitleBar) findViewById(R.id.viewtitle_system_set);
        viewtitle_system_set.setCancleListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        system_set_current_count=(SetItemView) findViewById(R.id.system_set_current_count);
        system_set_modif_password=(SetItemView) findViewById(R.id.system_set_modif_password);
        system_set_about_heremi=(SetItemView) findViewById(R.id.system_set_about_heremi);
        system_set_check_update=(SetItemView) findViewById(R.id.system_set_check_update);
        system_set_logout=(TextView) findViewById(R.id.system_set_logout);
        system_set_current_count.setInfo(mobilePhone);
        // The update row shows the localized version label followed by the installed version
        // string.
        system_set_check_update.setInfo(getResources().getString(R.string.current_version_number)+AndroidUtil.getVersion(this));
        // For device type "w6" the about row is hidden, so its click case is not reachable there.
        if ("w6".equals(HeremiCommonConstants.DEVICE_TYPE)) {
            system_set_about_heremi.setVisibility(View.GONE);
        }
        system_set_modif_password.setOnClickListener(this);
        system_set_about_heremi.setOnClickListener(this);
        system_set_check_update.setOnClickListener(this);
        system_set_logout.setOnClickListener(this);

        mQueue =Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        // Guards against init not having reached queue creation before the activity is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        String new_url="";
        Map<String, String> params = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.system_set_modif_password:
                showModifyDialog();
                break;

            case R.id.system_set_about_heremi:
                // The about page URL gets the installed version and an android flag as query
                // parameters. The title and URL are passed as the extras web_view_title and
                // web_view_url.
                String url = "http://web.example/midalor/about.html"+"?v="+AndroidUtil.getVersion(this)+"&f=android";
                Intent aboutintent =new Intent(getApplicationContext(),WebViewActivity.class);
                aboutintent.putExtra("web_view_title", getResources().getString(R.string.app_about));
                aboutintent.putExtra("web_view_url", url);
                startActivity(aboutintent);
                break;

            case R.id.system_set_check_update:
                new_url="http://api.example:8090/hm/version";
                getVersion(new_url, params);
                break;

            case R.id.system_set_logout:
                showLogoutDialog();
                break;
        }
    }
    /**
     * Logout confirmation: cancel only dismisses the dialog, and sure calls UserService.logout.
     */
    private void showLogoutDialog(){
        final SureAndCancelDialog dialog =new SureAndCancelDialog(this, R.layout.dialog_sure_and_cancel,R.style.Theme_dialog);
        dialog.setsure_and_cancel_title_text(getResources().getString(R.string.Log_Out_remind));
        dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the global HeremiCommonConstants.USER_ID, not the userId read from
                // preferences in init.
                new UserService(null).logout(HeremiCommonConstants.USER_ID);
            }
        });
        dialog.show();
        // Called after show; from then on, outside touches leave the dialog open.
        dialog.setCanceledOnTouchOutside(false);
    }



    /**
     * Asks for the current password before any change is allowed. The keyboard is requested 500 ms
     * later through a Handler created on the calling thread, which gives the dialog time to show
     * so that its input can receive it.
     */
    private void showModifyDialog(){
        final InputAndHint dialog =new InputAndHint(this, R.layout.dialog_input_and_hint,R.style.Theme_dialog);
        Handler mHandler =new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) dialog.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(dialog.input, 0);
            }
        }, 500);
        dialog.setdialog_input_and_hint_title(getResources().getString(R.string.check_password_title));
        dialog.setdialog_input_and_hint_message(getResources().getString(R.string.check_password_message));
        dialog.setinputHint(getResources().getString(R.string.check_password_edittext_hint));
        dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password=dialog.input.getText().toString().trim();
                // An empty or whitespace-only entry leaves the dialog open and sends nothing.
                // Otherwise the check is sent and the dialog closes at once, before any reply
                // arrives.
                if (!TextUtils.isEmpty(password)) {
                    checkPassword(password);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Posts mobilePhone and the AES-encrypted password through PostOldPasswordVolleyHttp on the
     * shared queue. If encryption throws, neither field is put into params, and the request is
     * still sent.
     */
    private void checkPassword(final String oldpassword) {
        Map<String, String> params = new HashMap<String, String>();
        String password;
        try {
            password = AESOperator.getInstance().encrypt(oldpassword);
            params.put("mobilePhone", mobilePhone);
            params.put("passWord", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url="http://api.example:8090/hm/user/checkpassword";
        PostOldPasswordVolleyHttp postoldpasswordvolleyhttp=new PostOldPasswordVolleyHttp(this,mQueue);
        postoldpasswordvolleyhttp.setCallback(new PostOldPasswordVolleyHttp.CallBack() {

            @Override
            public void callback(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                try {
                    // getInt throws JSONException when "code" is missing or not numeric; that case
                    // lands in the catch below and shows the same error toast.
                    int code = response.getInt("code");
                    // Code 23114 opens ModifyPasswordActivity with the account and the unencrypted
                    // old password, which that screen encrypts again for its own request. Code
                    // 23113 and every other code show the old-password error toast.
                    if (code == 23114) {
                        Intent intent = new Intent(SystemSetActivity.this, ModifyPasswordActivity.class);
                        intent.putExtra("account", mobilePhone);
                        intent.putExtra("oldpassword", oldpassword);
                        startActivity(intent);
                    } else if (code == 23113) {
                        ToastUtil.showToast(SystemSetActivity.this, R.string.old_password_error, 3000);
                    } else {
                        ToastUtil.showToast(SystemSetActivity.this, R.string.old_password_error, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SystemSetActivity.this,
                            R.string.old_password_error, 3000);
                }
            }
        });
        postoldpasswordvolleyhttp.addJsonObjectRequest(url, params);
    }

    /**
     * Requests the server's version. When the reply has both "version" and "url",
     * compareVersion(server, local) is checked: a result above 0 opens the update dialog, and
     * anything else shows a hint that the app is current. A reply lacking either key shows
     * nothing.
     */
    private void getVersion(String url,Map<String, String> params) {
        GetAppVersionVolleyHttp appVersionVolley =new GetAppVersionVolleyHttp(this,mQueue);
        appVersionVolley.setCallback(new GetAppVersionVolleyHttp.GetAppVersionCallback() {

            @Override
            public void onSuccess(JSONObject data) {

                try {
                    //版本更新
                    if(data.has("version")&&data.has("url")){
                        String version =data.getString("version");//服务器版本
                        // This url is the download address from the reply, and it shadows the
                        // request url parameter inside this block.
                        final String url =data.getString("url");
                        String loaction_version = AndroidUtil.getVersion(SystemSetActivity.this);//android版本
                        int compare =AndroidUtil.compareVersion(version, loaction_version);
                        if(compare > 0){
                            showDialog(version, url);
                        }
                        else {
                            // A new hint dialog is built for each check, and its confirm button
                            // only closes it.
                            final HintDialog dialog =new HintDialog(SystemSetActivity.this, R.layout.dialog_hint,R.style.Theme_dialog);
                            dialog.setHintText(getResources().getString(R.string.current_latest));
                            dialog.setCenterSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or dialog error here is printed and otherwise ignored, so the user
                    // sees no feedback.
                    e.printStackTrace();
                }
            }
        });
        appVersionVolley.addStringRequest(url, params);
    }

    /**
     * Replaces any open update dialog with a new one built through DialogEditCustom's inner
     * Builder. The negative button, labelled sure, starts UpdateVersionService with the url as
     * "downloadUrl". The positive button, labelled cancel, only closes the dialog. Both buttons
     * null-check and clear mDialog, so a later call starts fresh.
     */
    public void showDialog(final String version, final String url) {
        // Dismissing and clearing first keeps at most one update dialog referenced by this
        // activity.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new DialogEditCustom(this).new Builder(this, false)
                .setTitle(R.string.version_update)
                .setMessage(getResources().getString(R.string.version_update_message)+version+"，"+getResources().getString(R.string.update_now)+"？")
                .setNegativeButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent update_service = new Intent();
                        update_service.setClass(SystemSetActivity.this, UpdateVersionService.class);
                        update_service.putExtra("downloadUrl", url);
                        // The service is started before the dialog closes. The download url
                        // travels only as the intent extra.
                        startService(update_service);
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }).setPositiveButton(R.string.cancel,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                            }
                        }).create();
        mDialog.show();
    }
}
