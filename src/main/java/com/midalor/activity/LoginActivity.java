/*
 * Collects a phone number and password, enables the login button only while both fields pass
 * length checks, and on tap sends the number with the encrypted password through LoginVolleyHttp.
 * On a success callback it writes the user id, token and phone into the private "preferences_key"
 * preferences, starts the push ServiceManager, opens MainTabActivity and closes itself. The
 * account field is prefilled from the INTENT_NUMBER extra, or else from the LAST_ACCOUT value that
 * a successful login stores, so a return visit shows the last number used. One RequestQueue is
 * created in onCreate, shared by every request and stopped in onDestroy.
 */
package com.midalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.lang.RegistActivity;
import com.midalor.http.LoginVolleyHttp;
import com.midalor.util.AESOperator;
import com.midalor.util.HeremiCommonConstants;

import java.util.HashMap;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Intent extra key; a non-empty value prefills the account field instead of the last stored
	 * number.
	 */
	public static final String INTENT_NUMBER = "LoginActivity_number";
	
	private ViewTitleBar viewtitle_login;
	private EditText editt_login_password;
	private EditText editt_account;
	private ImageView imagev_pass_show;
	private LinearLayout ll_imagev_pass_show;
	private TextView tv_login_sure;
	private TextView tv_forget_password;

	private SharedPreferences sp;
	private Activity mActivity;
	/**
	 * Starts false to match the masked input type set in onCreate; the eye-icon area flips it
	 * along with the field's input type.
	 */
	private boolean showPassword = false;
	private RequestQueue mRequestQueue;
	
	/**
	 * Holds the intent's number until initView reads it, then is overwritten with the trimmed
	 * account text when login is tapped.
	 */
	private String mNumber;
	private String mPassword;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		mActivity = this;
		sp = this.getSharedPreferences("preferences_key",
				Context.MODE_PRIVATE);
		mNumber = this.getIntent().getStringExtra(INTENT_NUMBER);
		this.viewtitle_login = (ViewTitleBar) this
				.findViewById(R.id.viewtitle_login);
		this.editt_account = (EditText) this
				.findViewById(R.id.editt_account);
		this.editt_login_password = (EditText) this
				.findViewById(R.id.editt_login_password);
		// Starts masked; the toggle in initView switches between this and the visible-password
		// variation.
		this.editt_login_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.ll_imagev_pass_show = (LinearLayout) this
				.findViewById(R.id.ll_imagev_pass_show);
		this.imagev_pass_show = (ImageView) this
				.findViewById(R.id.imagev_pass_show);
		this.tv_login_sure = (TextView) this.findViewById(R.id.tv_login_sure);
		this.tv_forget_password = (TextView) this
				.findViewById(R.id.tv_forget_password);
		// Must run after all the findViewById calls because initView dereferences every view
		// field.
		initView();
	}

	private void initView() {
		// Cancel opens StartActivity and finishes this screen, so back from StartActivity does not
		// return here.
		this.viewtitle_login.setCancleListen(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Registration is opened without finishing this screen, so back returns to login.
		this.viewtitle_login.setSureListen(new OnClickListener() {
			public void onClick(View v) {
				Intent regiest_intent = new Intent();
				regiest_intent.setClass(LoginActivity.this,
						RegistActivity.class);
				startActivity(regiest_intent);
			}
		});
		//获取登陆过的哪一个号码  默认显示最后一次登录成功的号码
		if (!TextUtils.isEmpty(mNumber)) {
			this.editt_account.setText(mNumber);
		}else {
			// Falls back to the number saved by loginSaveData, or an empty field if no login has
			// succeeded yet.
			this.editt_account.setText(sp.getString("LAST_ACCOUT", ""));
		}
		this.ll_imagev_pass_show.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (showPassword) {
					LoginActivity.this.imagev_pass_show
							.setImageResource(R.drawable.invisible);
					showPassword = false;
					LoginActivity.this.editt_login_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Changing the input type moves the cursor, so it is put back at the end of
					// the text.
					LoginActivity.this.editt_login_password
							.setSelection(LoginActivity.this.editt_login_password
									.getText().length());
				} else {
					LoginActivity.this.imagev_pass_show
							.setImageResource(R.drawable.visible);
					showPassword = true;
					LoginActivity.this.editt_login_password
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					LoginActivity.this.editt_login_password
							.setSelection(LoginActivity.this.editt_login_password
									.getText().length());
				}
			}
		});
		this.editt_account.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Enable rule: trimmed account at least 4 characters and trimmed password 6 to 16
			// characters; e.g. account "1380" with "abc123" enables the button, while "abc12"
			// disables it. The password watcher repeats this check, so an edit in either field
			// re-evaluates both.
			public void afterTextChanged(Editable edit) {
				String temp_accout = LoginActivity.this.editt_account.getText()
						.toString().trim();
				String temp_password = LoginActivity.this.editt_login_password
						.getText().toString().trim();
				if (TextUtils.isEmpty(temp_accout) || (temp_accout.length() < 4)
						|| TextUtils.isEmpty(temp_password)
						|| (temp_password.length() < 6)
						|| (temp_password.length() > 16)) {
					LoginActivity.this.tv_login_sure.setEnabled(false);
				} else {
					LoginActivity.this.tv_login_sure.setEnabled(true);
				}
			}
		});
		this.editt_login_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String temp_accout = LoginActivity.this.editt_account.getText()
						.toString().trim();
				String temp_password = LoginActivity.this.editt_login_password
						.getText().toString().trim();
				if (TextUtils.isEmpty(temp_accout) || (temp_accout.length() < 4)
						|| TextUtils.isEmpty(temp_password)
						|| (temp_password.length() < 6)
						|| (temp_password.length() > 16)) {
					LoginActivity.this.tv_login_sure.setEnabled(false);
				} else {
					LoginActivity.this.tv_login_sure.setEnabled(true);
				}
			}
		});
		this.tv_login_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mNumber = editt_account.getText().toString().trim();
				mPassword = editt_login_password.getText().toString().trim();
				// Any exception from encryption or request setup is only printed, leaving the user
				// on this screen with no message.
				try {
					String url = "http://api.service.example:8090/hm/user/login";
					String aes_password = AESOperator.getInstance().encrypt(mPassword);
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobilePhone", mNumber);
					params.put("password", aes_password);
					login(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		this.tv_forget_password.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent forget_intent = new Intent();
				forget_intent.setClass(LoginActivity.this,
						LoginFindBackPasswordActivity.class);
				startActivity(forget_intent);
			}
		});
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onDestroy() {
		if (mRequestQueue != null) {
			// Stops the queue's dispatchers when the screen is destroyed.
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Only the success callback is handled here; whatever happens on failure is left to
	 * LoginVolleyHttp.
	 */
	private void login(String url, Map<String, String> params) {
		LoginVolleyHttp loginHttp = new LoginVolleyHttp(mActivity, mRequestQueue);
		loginHttp.setCallBack(new LoginVolleyHttp.LoginCallBack() {
			
			@Override
			public void loginSuccess(final JSONObject response) {
				try {
					// Preferences are committed before the push service and MainTabActivity start,
					// so both run after userid and token are stored; if parsing throws, none of
					// the later steps run.
					loginSaveData(sp, response);
					startPushService();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainTabActivity.class);
					startActivity(intent);
					finish();
					// finish() only schedules the close, so mActivity is still a usable context
					// for this call.
					HeremiCommonConstants.init(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loginHttp.addJsonObjectRequest(params);
	}
	
	private void loginSaveData(SharedPreferences sp, final JSONObject response) throws Exception {
		// getJSONObject, getInt and getString throw when data, userId or token is missing, so
		// nothing is written; mobilePhone uses optString and becomes "" when absent.
		JSONObject data = response.getJSONObject("data");
		// Concatenation turns the numeric id into text, e.g. 42 becomes "42".
		String userId = data.getInt("userId") + "";
		String token = data.getString("token");
		String mobilePhone = data.optString("mobilePhone");
		Editor edit = sp.edit();
		edit.putString("userid", userId);
		edit.putString("token", token);
		edit.putBoolean("logining", true);
		edit.putString("account_name", mobilePhone);
		edit.putString("userinfo_phone", mobilePhone);
		edit.putString("LAST_ACCOUT", mobilePhone);
		// commit writes synchronously, so the values are stored before the caller moves on.
		edit.commit();
	}
	
	/**
	 * 推送
	 */
	private void startPushService() {
		// A new ServiceManager is built on each successful login and starts the push client with
		// the app logo as its notification icon.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.applogo);
		serviceManager.startService();
	}
	
}
