/*
 * Runs a three-step password reset inside one container: FindPasswordFragment takes the phone
 * number, RegiestSmsCodeFragment the SMS code and RegiestPasswordFragment the new password, each
 * step reporting back through a callback this activity implements. The number and code are kept in
 * fields across steps because the final reset request needs all three values. After a successful
 * reset it logs in again with the same number and password, and once the user confirms a hint
 * dialog it stores the session in "preferences_key", starts push and opens MainTabActivity. Steps
 * two and three go on the back stack, so back returns to the previous step.
 */
package com.midalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.fragment.FindPasswordFragment;
import com.midalor.fragment.RegiestPasswordFragment;
import com.midalor.fragment.RegiestSmsCodeFragment;
import com.midalor.http.LoginVolleyHttp;
import com.midalor.http.ResetPasswordVolleyHttp;
import com.midalor.service.UserService;
import com.midalor.util.AESOperator;
import com.midalor.util.ToastUtil;
import com.midalor.view.dialog.HintDialog;

import java.util.HashMap;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class LoginFindBackPasswordActivity extends BaseFragmentActivity implements FindPasswordFragment.OnFindPasswordSure, RegiestSmsCodeFragment.SmsCompleteCallback, RegiestPasswordFragment.PasswordCompleteCallback {
	public static final String INTENT_NUMBER = "findBackPassword_number";
	
	private FindPasswordFragment mFindPasswordFragment;
	private RegiestSmsCodeFragment mSmsCodeFragment;
	private RegiestPasswordFragment mPasswordFragment;
	
	private RequestQueue mRequestQueue;
	private Activity mActivity;
	private SharedPreferences sp;
	
	/**
	 * Set by findPasswordSure and reused by the code check, the reset request and the follow-up
	 * login.
	 */
	private String mNumber;
	/**
	 * Code entered in step two; sent again as randomCode in the reset request.
	 */
	private String mCode;
	/**
	 * Kept so the reset success callback can encrypt it again for the login that follows.
	 */
	private String mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_layout);
		mActivity = this;
		mRequestQueue = Volley.newRequestQueue(this);
		sp = this.getSharedPreferences("preferences_key",
				Context.MODE_PRIVATE);

		// 开启事务
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mFindPasswordFragment = new FindPasswordFragment();
		mFindPasswordFragment.setOnFindPasswordSure(this);
		// The first step is added without the back stack, so back from it leaves the activity.
		fragmentTransaction.add(R.id.rl_fragment_container, mFindPasswordFragment, "FindPasswordFragment");
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void findPasswordSure(String number) {
		/****** 输入手机号 确认回调 ******/
		mNumber = number;
		/****** 接着跳转到验证码界面 ******/
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mSmsCodeFragment = new RegiestSmsCodeFragment(mNumber);
		mSmsCodeFragment.setSureDisable(false);
		mSmsCodeFragment.setCallback(this);
		fragmentTransaction.replace(R.id.rl_fragment_container, mSmsCodeFragment, "RegiestSmsCodeFragment");
		// Back from the code step pops back to number entry.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public void sureSmsCallback(String code) {
		mCode = code;
		/****** 这里进行 检查验证码接口调用    成功 返回码 9   失败 10 ******/
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int resoult = msg.what;
				if (resoult == UserService.MESSAGE_REGIST_CHECK_CODE_SUCC) {
					// 页面跳转
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					//关联下一个RegiestPasswordFragment，并设置按钮可点并设置接口实现类
					mPasswordFragment = new RegiestPasswordFragment();
					mPasswordFragment.setSureDisable(false);
					mPasswordFragment.setCallback(LoginFindBackPasswordActivity.this);
					fragmentTransaction.replace(R.id.rl_fragment_container, mPasswordFragment, "RegiestPasswordFragment");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				} else if (resoult == UserService.MESSAGE_REGIST_CHECK_CODE_FAIL) {
					// 提示用户 验证码不对
					ToastUtil.showToast(LoginFindBackPasswordActivity.this, R.string.sms_code_fail, 3000);
				}
			}
		};
		/* 检查验证码接口调用 */
		UserService userService = new UserService(handler);
		// The result arrives through the handler above, not as a return value.
		userService.findPasswordCheckSmsCode(mNumber, mCode);
	}

	@Override
	public void surePasswordCallback(String password) {
		// An exception here is only printed; no request is sent and the password screen stays
		// open.
		try {
			mPassword = password;
			/****** 输入密码以后 传递数据 ******/
			String aes_password = AESOperator.getInstance().encrypt(password);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobilePhone", mNumber);
			params.put("randomCode", mCode);
			params.put("passWord", aes_password);
			params.put("type", "2");
			resetPassword(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重置密码
	 * @param params
	 */
	private void resetPassword(Map<String, String> params) {
		ResetPasswordVolleyHttp mResetPasswordVolleyHttp = new ResetPasswordVolleyHttp(mActivity, mRequestQueue);
		mResetPasswordVolleyHttp.setCallBack(new ResetPasswordVolleyHttp.ResetPasswordCallBack() {
			
			@Override
			public void resetPasswordSuccess() {
				try {
					String aes_password = AESOperator.getInstance().encrypt(mPassword);
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobilePhone", mNumber);
					params.put("password", aes_password);
					login(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mResetPasswordVolleyHttp.addJsonObjectRequest(params);
	}
	/**
	 * 登陆
	 * @param params
	 */
	private void login(Map<String, String> params) {
		LoginVolleyHttp loginHttp = new LoginVolleyHttp(mActivity, mRequestQueue);
		loginHttp.setCallBack(new LoginVolleyHttp.LoginCallBack() {
			@Override
			public void loginSuccess(final JSONObject response) {
				try {
					final HintDialog hintdialog = new HintDialog(mActivity, R.layout.dialog_hint, R.style.Theme_dialog);
					hintdialog.setHintText(getResources().getString(R.string.change_success));
					hintdialog.setCenterSureListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								// Session data is saved only inside the dialog's button handler,
								// so the stored login happens after the user acknowledges the
								// success message.
								loginSaveData(sp, response);
								startPushService();
								hintdialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(mActivity, MainTabActivity.class);
								startActivity(intent);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					hintdialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loginHttp.addJsonObjectRequest(params);
	}
	
	/**
	 * Writes the same keys as LoginActivity's loginSaveData, so both paths leave the same session
	 * state; it throws before writing if data, userId or token is missing.
	 */
	private void loginSaveData(SharedPreferences sp, final JSONObject response) throws Exception {
		JSONObject data = response.getJSONObject("data");
		String userId = data.getInt("userId") + "";
		String token = data.getString("token");
		String mobilePhone = data.optString("mobilePhone");
		Editor edit = sp.edit();
		edit.putString("account_name", mobilePhone);
		edit.putString("userinfo_phone", mobilePhone);
		edit.putString("userid", userId);
		edit.putString("token", token);
		edit.putBoolean("logining", true);
		edit.putString("LAST_ACCOUT", mobilePhone);
		edit.commit();
	}
	
	/**
	 * 推送
	 */
	private void startPushService() {
		// Starts the push client exactly as a normal login does, with the app logo as notification
		// icon.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.applogo);
		serviceManager.startService();
	}
}
