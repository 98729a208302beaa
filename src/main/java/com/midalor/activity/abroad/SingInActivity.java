/*
 * Signs a user in with an account string and a password. initView wires click handling and two
 * text watchers that keep the sign-in button enabled only while both inputs meet length rules,
 * then restores the last account used. On sign-in the password is AES-encrypted and posted by
 * loginEmail. A successful JSON reply is written to the shared "preferences_key" store, a push
 * service is started and the main tab screen replaces this one. The other links open the sign-up
 * screen, closing this one, or the forgot-password screen, keeping this one on the back stack.
 */
package com.midalor.activity.abroad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.activity.BaseActivity;
import com.midalor.activity.MainTabActivity;
import com.midalor.http.VolleyJsonUtil;
import com.midalor.util.AESOperator;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class SingInActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SingInActivity";
	private TextView tv_sing_up;
	private Button bt_sign_in;
	private TextView tv_sing_in_forget_password;
	private EditText edit_sing_in_phone;
	private EditText edit_sing_in_password;
	private String mPhone;
	private String mPassword;
	private RequestQueue mRequestQueue;
	/**
	 * The "preferences_key" store shared with the sign-up screen; it holds the session keys and
	 * the LAST_ACCOUT value restored into the phone field.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing_in_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void initView() {
		tv_sing_up = (TextView) findViewById(R.id.tv_sing_up);
		bt_sign_in = (Button) findViewById(R.id.bt_sign_in);
		tv_sing_in_forget_password = (TextView) findViewById(R.id.tv_sing_in_forget_password);
		tv_sing_up.setOnClickListener(this);
		bt_sign_in.setOnClickListener(this);
		tv_sing_in_forget_password.setOnClickListener(this);

		edit_sing_in_phone = (EditText) findViewById(R.id.edit_sing_in_phone);
		edit_sing_in_password = (EditText) findViewById(R.id.edit_sing_in_password);
		// Both watchers apply the same rule, so editing either field re-checks the pair: the
		// trimmed account needs at least 4 characters and the trimmed password 6 to 16. For
		// example "1234" with "abc123" enables the button, while "123", or a 17-character
		// password, disables it.
		edit_sing_in_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				String temp_accout = edit_sing_in_phone.getText().toString()
						.trim();
				String temp_password = edit_sing_in_password.getText()
						.toString().trim();

				if (TextUtils.isEmpty(temp_accout) || temp_accout.length() < 4
						|| TextUtils.isEmpty(temp_password)
						|| temp_password.length() < 6
						|| temp_password.length() > 16) {
					bt_sign_in.setEnabled(false);
				} else {
					bt_sign_in.setEnabled(true);
				}

			}
		});
		edit_sing_in_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp_accout = edit_sing_in_phone.getText().toString()
						.trim();
				String temp_password = edit_sing_in_password.getText()
						.toString().trim();

				if (TextUtils.isEmpty(temp_accout) || temp_accout.length() < 4

				|| TextUtils.isEmpty(temp_password)
						|| temp_password.length() < 6
						|| temp_password.length() > 16) {
					bt_sign_in.setEnabled(false);
				} else {
					bt_sign_in.setEnabled(true);
				}

			}
		});
		// Runs after both watchers are attached, so the restored account is checked by the phone
		// watcher and the button state matches the enable rules from the start.
		edit_sing_in_phone.setText(sp.getString("LAST_ACCOUT", ""));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sing_up:
			Intent sing_up_intent = new Intent();
			sing_up_intent.setClass(this, SingUpActivity.class);
			startActivity(sing_up_intent);
			// Finishing here means the sign-up screen replaces this one; its own sign-in link
			// starts a fresh instance.
			finish();
			break;
		case R.id.bt_sign_in:
			mPhone = edit_sing_in_phone.getText().toString().trim();
			mPassword = edit_sing_in_password.getText().toString().trim();
			// Backs up the watchers at click time, but only tests for emptiness; the length rules
			// are not repeated here.
			if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPassword)) {
				ToastUtil.showToast(this, "Invalid", 3000);
			} else {
				String url = "http://d.service.example:8090/hm/user/login";
				try {
					// If encryption throws, the exception is only printed and no request is sent.
					String aes_password = AESOperator.getInstance().encrypt(
							mPassword);
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobilePhone", mPhone);
					params.put("password", aes_password);
					loginEmail(url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
		case R.id.tv_sing_in_forget_password:
			Intent forget_intent = new Intent();
			forget_intent.setClass(this, SingForgetPasswordActivity.class);
			startActivity(forget_intent);
			// This screen is not finished, so returning from the reset screen lands back here.
			break;

		}

	}

	/**
	 * Shows a loading dialog, posts the params, and dismisses the dialog from whichever callback
	 * Volley delivers, success or error.
	 */
	private void loginEmail(String url, Map<String, String> params) {
		final NetLoadingDialog dialog = new NetLoadingDialog(this);
		dialog.show();
		JsonRequest<JSONObject> request = VolleyJsonUtil
				.createJsonObjectRequest(Method.POST, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								LogUtil.e(TAG,
										"regeistresponse success = "
												+ response.optBoolean("success"));
								if (dialog != null) {
									dialog.dismiss();
								}
								try {
									boolean success = response
											.optBoolean("success");
									if (success) {
										// Runs first and throws JSONException if data, userId or
										// token is missing. The catch below then skips the toast,
										// the push start and the navigation.
										loginSaveData(sp, response);
										ToastUtil.showToast(SingInActivity.this,
												"sign success", 3000);
										JSONObject data = response
												.getJSONObject("data");
										sp.edit()
												.putString(
														"userid",
														String.valueOf(data
																.getInt("userId")))
												.commit();
										sp.edit()
												.putString("token",
														data.getString("token"))
												.commit();

										sp.edit()
												.putBoolean("logining", true)
												.commit();

										LogUtil.i(
												TAG,
												"mPhone:"
														+ mPhone
														+ "---data.optString(mobilePhone):"
														+ data.optString("mobilePhone"));
										// These separate commits run after loginSaveData and
										// overwrite its account_name and LAST_ACCOUT with the
										// typed mPhone, while userinfo_phone keeps the server's
										// mobilePhone. So typing "alice" for an account whose
										// server phone is "555" stores account_name "alice" and
										// userinfo_phone "555".
										sp.edit()
												.putString("account_name",
														mPhone).commit();
                                        sp.edit()
                                                .putString("LAST_ACCOUT",
                                                        mPhone).commit();

										sp.edit()
												.putString("userinfo_phone",
														data.optString("mobilePhone"))
												.commit();

                                        //start push service
                                        startPushService();
										// The main tab screen starts only after the session keys
										// are committed, and finishing removes the sign-in screen
										// from the back stack.
										Intent main_intent = new Intent();
										main_intent
												.setClass(SingInActivity.this,
														MainTabActivity.class);
										startActivity(main_intent);
										finish();

									} else {
										// Any reply without success true lands here whatever the
										// cause, so every server-side refusal shows this same
										// message.
										ToastUtil.showToast(SingInActivity.this,
												"accout or password error",
												3000);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								LogUtil.e(TAG, error.toString());
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.showToast(SingInActivity.this,
										"Intenet Exception", 3000);
							}
						});

		if (mRequestQueue != null) {
			mRequestQueue.add(request);
		}
	}

	/**
	 * 保存数据
	 *
	 * @throws Exception
	 */
	private void loginSaveData(SharedPreferences sp, JSONObject json)
			throws Exception {
		// Writes all session keys through one editor and a single commit, so they are stored
		// together. mobilePhone falls back to an empty string when absent because optString is
		// used, while a missing userId or token throws.
		JSONObject data = json.getJSONObject("data");
		String userId = data.getInt("userId") + "";
		String token = data.getString("token");
		String mobilePhone = data.optString("mobilePhone");
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("account_name", mobilePhone);
		edit.putString("userinfo_phone", mobilePhone);
		edit.putString("userid", userId);
		edit.putString("token", token);
		edit.putBoolean("logining", true);
        edit.putString("LAST_ACCOUT",mobilePhone);
		edit.commit();

	}
    /**
     * Creates the push ServiceManager on this activity's context, sets its notification icon, then
     * starts the service; it is reached only after a successful sign-in.
     */
    private void startPushService(){
        ServiceManager serviceManager = new ServiceManager(SingInActivity.this);
        serviceManager.setNotificationIcon(R.drawable.applogo);
        serviceManager.startService();
    }


}
