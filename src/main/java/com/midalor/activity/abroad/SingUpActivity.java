/*
 * Registers a new account from a phone number, an email and a password typed twice, then signs the
 * user in with the same credentials. Text watchers in initView cap field lengths and toggle the
 * sign-up button, and onClick re-validates before encrypting the password and calling
 * regiestEmail. A successful registration chains straight into loginEmail, which stores the
 * session in the shared preferences and opens the main tab screen; known failure codes become
 * specific toasts. dispatchTouchEvent hides the soft keyboard when a touch lands outside the
 * focused EditText.
 */
package com.midalor.activity.abroad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.NetLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SingUpActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SingUpActivity";
	private TextView tv_sing_in;
	private EditText edit_sing_up_phone_number;
	private EditText edit_sing_up_email;
	private EditText edit_sing_up_password;
	private EditText edit_sing_up_comfire;
	private InputMethodManager manager;
	private Button bt_sing_up;
	/**
	 * mPhone and mPassword are read again by regiestEmail's success callback to build the
	 * follow-up login, so they must still hold the submitted values when the reply arrives.
	 */
	private String mPhone;
	private String mEmail;
	private String mPassword;
	private String mComfire;
	private RequestQueue mRequestQueue;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing_up_layout);
		mRequestQueue = Volley.newRequestQueue(this);
		sp = getSharedPreferences("preferences_key", MODE_PRIVATE);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		initView();

	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in onCreate, which both regiestEmail and loginEmail use for
		// their requests.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void initView() {
		tv_sing_in = (TextView) findViewById(R.id.tv_sing_in);
		bt_sing_up = (Button) findViewById(R.id.bt_sing_up);
		// Starts disabled; only the password and confirm watchers can enable it.
		bt_sing_up.setEnabled(false);
		tv_sing_in.setOnClickListener(this);
		bt_sing_up.setOnClickListener(this);

		edit_sing_up_phone_number = (EditText) findViewById(R.id.edit_sing_up_phone_number);
		edit_sing_up_email = (EditText) findViewById(R.id.edit_sing_up_email);
		edit_sing_up_password = (EditText) findViewById(R.id.edit_sing_up_password);
		edit_sing_up_comfire = (EditText) findViewById(R.id.edit_sing_up_comfire);
		edit_sing_up_phone_number.addTextChangedListener(new TextWatcher() {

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
				// setText re-enters this watcher, so removing one character per pass trims any
				// length down to 15. A pasted 18-character number becomes 17, 16, then 15 and
				// stops. The final character is always the one removed, even when the extra one
				// was typed in the middle.
				int length = s.toString().length();
				if (length > 15) {
					edit_sing_up_phone_number.setText(s.toString().substring(0,
							length - 1));
				}

			}
		});
		edit_sing_up_email.addTextChangedListener(new TextWatcher() {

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
				// Same trimming as the phone field, with a limit of 30; a 31-character address
				// loses its last character and settles at 30.
				int length = s.toString().length();
				if (length > 30) {
					edit_sing_up_email.setText(s.toString().subSequence(0,
							length - 1));
				}

			}

		});
		edit_sing_up_password.addTextChangedListener(new TextWatcher() {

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
				int length = s.toString().length();
				// Enables the button from the untrimmed password length alone, 6 to 16, even when
				// other fields are empty; the confirm watcher and onClick apply the fuller checks.
				if (length <= 16 && length >= 6) {
					bt_sing_up.setEnabled(true);
				} else {
					if (length > 16) {
						String substring = s.toString().substring(0,
								s.toString().length() - 1);
						edit_sing_up_password.setText(substring);
					}
					bt_sing_up.setEnabled(false);
				}

			}
		});
		edit_sing_up_comfire.addTextChangedListener(new TextWatcher() {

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
				// Here temp_accout holds the password and temp_password the confirmation. The
				// button is enabled only when they match, phone and email are non-empty, the
				// password has at least 6 characters and the confirmation at most 16; matching
				// entries therefore fall in 6 to 16.
				String temp_accout = edit_sing_up_password.getText().toString()
						.trim();
				String temp_password = edit_sing_up_comfire.getText()
						.toString().trim();

				if (!temp_accout.equals(temp_password)
						|| TextUtils.isEmpty(edit_sing_up_phone_number
								.getText().toString().trim())
						|| TextUtils.isEmpty(edit_sing_up_email.getText()
								.toString().trim())

						|| temp_accout.length() < 6
						|| temp_password.length() > 16) {
					bt_sing_up.setEnabled(false);
				} else {
					bt_sing_up.setEnabled(true);
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sing_in:
			Intent main_intent = new Intent();
			main_intent.setClass(this, SingInActivity.class);
			startActivity(main_intent);
			finish();
			break;
		case R.id.bt_sing_up:
			mPhone = edit_sing_up_phone_number.getText().toString().trim();
			mEmail = edit_sing_up_email.getText().toString().trim();
			mPassword = edit_sing_up_password.getText().toString().trim();
			mComfire = edit_sing_up_comfire.getText().toString().trim();

			// Emptiness is checked first, then equality. The 6 to 16 length toast can only appear
			// inside the mismatch branch, after the mismatch toast.
			if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mEmail)
					|| TextUtils.isEmpty(mPassword)
					|| TextUtils.isEmpty(mComfire)) {
				ToastUtil.showToast(this, "Invalid", 3000);
			} else if (!mPassword.equals(mComfire)) {
				ToastUtil.showToast(this, "please comfire password", 3000);
				if (mPassword.length() < 6 || mComfire.length() < 6
						|| mPassword.length() > 16 || mComfire.length() > 16) {
					ToastUtil.showToast(this, R.string.password_must_six_sixteen, 3000);
				}
			} else {
				// AndroidUtil.checkEmail gates the request; a rejected address only shows a toast.
				if (!AndroidUtil.checkEmail(mEmail)) {
					ToastUtil.showToast(this, "please check email", 3000);
				}else {
					String url = "http://d.service.example:8090/hm/user/register";
					try {
						String aes_password = AESOperator.getInstance().encrypt(
								mPassword);
						Map<String, String> params = new HashMap<String, String>();
						params.put("email", mEmail);
						// Registration sends the password under the key "passWord", while both
						// login requests use "password".
						params.put("passWord", aes_password);
						params.put("mobilePhone", mPhone);
						regiestEmail(url, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			break;
		}
	}

	/**
	 * Posts the registration and shows a loading dialog, which either callback dismisses before
	 * acting on the result.
	 */
	private void regiestEmail(String url, Map<String, String> params) {

		final NetLoadingDialog dialog = new NetLoadingDialog(this);
		dialog.show();
		JsonRequest<JSONObject> request = VolleyJsonUtil
				.createJsonObjectRequest(Method.POST, url, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {

								LogUtil.e(TAG,
										"regeistresponse = "
												+ response.toString());
								if (dialog != null) {
									dialog.dismiss();
								}
								try {
									boolean success = response
											.optBoolean("success");
									if (success) {
										ToastUtil.showToast(SingUpActivity.this, "Create Success", 3000);
										// On success the same phone and encrypted password are
										// posted to the login endpoint, so the user is signed in
										// without retyping. The registration dialog is already
										// dismissed before loginEmail shows its own.
										String url = "http://d.service.example:8090/hm/user/login";
										String aes_password = AESOperator.getInstance().encrypt(
												mPassword);
										Map<String, String> params = new HashMap<String, String>();
										params.put("mobilePhone", mPhone);
										params.put("password", aes_password);
										loginEmail(url, params);
									}else{
										// optInt returns 0 when code is missing; any code other
										// than the three handled here shows no message.
										int code=response.optInt("code");
										if(2211 == code){//account creasted faile
											ToastUtil.showToast(SingUpActivity.this,R.string.faile, 3000);
										}else if(2213 == code){ //veryfy code in voild
											ToastUtil.showToast(SingUpActivity.this,R.string.code_inviable, 3000);
										}else if(2212 == code){ //account in create
											ToastUtil.showToast(SingUpActivity.this,R.string.account_regiested, 3000);
										}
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
								ToastUtil.showToast(SingUpActivity.this,
										"Intenet Exception", 3000);
							}
						});

		if (mRequestQueue != null) {
			mRequestQueue.add(request);
		}
	}

	/**
	 * Unlike the sign-in screen's version, this saves only the session keys, writes no LAST_ACCOUT
	 * and starts no push service. A reply with success false just closes the dialog.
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
										"loginEmail success = "
												+ response.optBoolean("success"));
								if (dialog != null) {
									dialog.dismiss();
								}
								try {
									boolean success = response
											.optBoolean("success");
									if (success) {

										ToastUtil.showToast(SingUpActivity.this, "Login Success", 3000);

										JSONObject data = response.getJSONObject("data");
										// account_name and userinfo_phone both take the phone
										// typed at sign-up, not a value from the reply.
										sp.edit().putString("userid", String.valueOf(data.getInt("userId"))).commit();
										sp.edit().putString("token", data.getString("token")).commit();

										sp.edit().putBoolean("logining", true).commit();
										sp.edit().putString("account_name", mPhone).commit();
										sp.edit().putString("userinfo_phone", mPhone).commit();

										Intent main_intent = new Intent();
										main_intent.setClass(SingUpActivity.this, MainTabActivity.class);
										startActivity(main_intent);
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (dialog != null) {
									dialog.dismiss();
								}
								LogUtil.e(TAG, error.toString());
								ToastUtil.showToast(SingUpActivity.this,
										"Intenet Exception", 3000);
							}
						});

		if (mRequestQueue != null) {
			mRequestQueue.add(request);
		}
	}

	/**
	 * Hides the soft keyboard when a touch lands outside the focused EditText.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is examined, and super is called in every case, so the touch still
		// reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {

				hideKeyboard(v.getWindowToken());

			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据 EditText 所在扫地坐标来和用户后续 的点击确定需要隐藏键盘的条件
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Compares the touch with the focused EditText's bounds in window coordinates; any other
		// focused view, or none, keeps the keyboard.
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Bounds are exclusive: with left 40 and width 200, right is 240, so a touch at x 240
			// counts as outside and hides the keyboard.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击 EditText 的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 *
	 * @param token
	 */
	private void hideKeyboard(IBinder token) {
		// A null window token skips the call. HIDE_NOT_ALWAYS leaves a keyboard that was shown
		// with SHOW_FORCED on screen.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
