/*
 * Drives the first registration step: the user types a phone number, and once it has at least four
 * characters the get-code button asks the server whether the number is already registered. If it
 * is new, an SMS code request is sent at once and, on success, the host is told the number through
 * NumCompleteCallback. If it already exists, a dialog offers to open LoginActivity and passes the
 * number along. Both requests go through one Volley queue that is created with the view and
 * stopped when the view is destroyed. mNumber holds the number read at check time for every later
 * step.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.LoginActivity;
import com.midalor.activity.StartActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.http.CheckPhoneVolleyHttp;
import com.midalor.http.GetSmsVolleyHttp;
import com.midalor.util.ToastUtil;
import com.midalor.view.DialogEditCustom;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:注册页面验证手机号
 */
public class RegiestNumberFragment extends BaseFragment {
	private TextView tv_get_sms_code;
	private TextView tv_user_agreement;
	private EditText editt_regiest_number;
	private ImageView imagev_regiest_number_delete;
	/**
	 * Kept as fields so that showing a dialog again first dismisses the previous one, and so that
	 * the button handlers can close the dialog they belong to.
	 */
	DialogEditCustom mLoginDialog = null;
	DialogEditCustom mSmsDialog = null;
	private RequestQueue mRequestQueue;
	private NumCompleteCallback mCallback;
	/**
	 * Set only in checkPhone. The callbacks and dialogs read it later, so it holds the text as it
	 * was when the check started, even if the field has been edited since.
	 */
	private String mNumber;
	private ViewTitleBar viewtitle_regiest_number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regiest_number,
				container, false);
		// The queue is owned by this view; onDestroyView stops its dispatchers, so requests still
		// queued are not processed once the view is gone.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		viewtitle_regiest_number = (ViewTitleBar) view
				.findViewById(R.id.viewtitle_regiest_number);
		editt_regiest_number = (EditText) view
				.findViewById(R.id.editt_regiest_number);
		tv_get_sms_code = (TextView) view.findViewById(R.id.tv_get_sms_code);
		tv_user_agreement = (TextView) view
				.findViewById(R.id.tv_user_agreement);
		imagev_regiest_number_delete = (ImageView) view
				.findViewById(R.id.imagev_regiest_number_delete);
		// The field starts empty, so the clear icon starts disabled; the second text watcher
		// toggles it from then on.
		imagev_regiest_number_delete.setEnabled(false);
		initView();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	public void setCallback(NumCompleteCallback callback) {
		mCallback = callback;
	}

	private void initView() {
		// Cancel returns to StartActivity and finishes the host activity, so the registration
		// screen is not left on the back stack.
		viewtitle_regiest_number.setCancleListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), StartActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		viewtitle_regiest_number.setSureListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				getActivity().finish();
			}
		});

		editt_regiest_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// The threshold is four characters: "138" keeps the button disabled, while "1380"
				// enables it. Each qualifying change installs a new click listener, which replaces
				// the previous one, so a click runs checkPhone once.
				if (edit != null && edit.length() >= 4) {
					tv_get_sms_code.setEnabled(true);
					tv_get_sms_code.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							checkPhone();
						}
					});
				} else {
					tv_get_sms_code.setEnabled(false);
				}

			}
		});

		tv_user_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent web_intent = new Intent();
				web_intent.setClass(getActivity(), WebViewActivity.class);
				web_intent.putExtra("web_view_title", getResources().getString(
						R.string.user_agreement));
				web_intent.putExtra("web_view_url",
						"http://api.example:8090/hm/page/agreement.html?timestrap=1447372800000");
				startActivity(web_intent);
			}
		});

		imagev_regiest_number_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editt_regiest_number.setText("");
			}
		});
		// This watcher is independent of the first one; both run on every edit, and this one only
		// tracks whether there is anything to clear.
		editt_regiest_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (edit != null && edit.length() > 0) {
					imagev_regiest_number_delete.setEnabled(true);
				} else {
					imagev_regiest_number_delete.setEnabled(false);
				}
			}
		});
	}

	private void checkPhone() {
		// Trimmed before being appended to the URL path, so " 13800 " is sent as "13800".
		mNumber = editt_regiest_number.getText().toString().trim();
		final String url = "http://api.example:8090/hm/user/logincheck/"
				+ mNumber;
		// Left empty; the number travels only in the URL path.
		Map<String, String> params = new HashMap<String, String>();

		final CheckPhoneVolleyHttp checkPhoneVolleyHttp = new CheckPhoneVolleyHttp(
				getActivity(), mRequestQueue);
		checkPhoneVolleyHttp.setCallBack(new CheckPhoneVolleyHttp.CheckPhoneCallBack() {

			@Override
			public void checkPhoneNoExist() {
				// Whitespace-only input can pass the four-character check: "    " trims to "", so
				// no SMS request is made.
				if (!TextUtils.isEmpty(mNumber)) {
					getSmsCode(mNumber, "1");
				}
			}

			@Override
			public void checkPhoneExist() {
				showLoginDialog();
			}
		});
		checkPhoneVolleyHttp.addJsonObjectRequest(url, params);
	}

	private void showLoginDialog() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		// Any earlier login dialog is dismissed above before this one is built, so at most one is
		// showing.
		DialogEditCustom mCustomDialog = new DialogEditCustom(getActivity());
		mLoginDialog = mCustomDialog
				.new Builder(getActivity(), false)
				.setTitle(R.string.account_exist)
				.setNegativeButton(R.string.go_login,
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The number is sent under "LoginActivity_number". The
								// registration activity is then finished, and the dialog is
								// dismissed last.
								Intent login_intent = new Intent();
								login_intent.setClass(getActivity(),
										LoginActivity.class);
								login_intent.putExtra(
										"LoginActivity_number",
										mNumber);
								startActivity(login_intent);
								getActivity().finish();
								if (mLoginDialog != null) {
									mLoginDialog.dismiss();
								}
							}
						})
				.setPositiveButton(R.string.cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mLoginDialog != null) {
									mLoginDialog.dismiss();
								}
							}
						}).create();
		mLoginDialog.show();

	}

	/**
	 * Builds a confirmation dialog that shows the target number. Confirming requests a code with
	 * the same type as checkPhoneNoExist and then closes the dialog; cancel only closes it.
	 */
	private void showSmsCodeDialog() {
		if (mSmsDialog != null) {
			mSmsDialog.dismiss();
		}
		DialogEditCustom mCustomSmsDialog = new DialogEditCustom(getActivity());
		mSmsDialog = mCustomSmsDialog
				.new Builder(getActivity(), false)
				.setTitle(R.string.sure_number)
				.setMessage(
						getResources().getString(R.string.send_code_to)
								+ mNumber)
				.setNegativeButton(R.string.sure, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (!TextUtils.isEmpty(mNumber)) {
							getSmsCode(mNumber, "1");
						}

						if (mSmsDialog != null) {
							mSmsDialog.dismiss();
						}
					}
				})
				.setPositiveButton(R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSmsDialog != null) {
							mSmsDialog.dismiss();
						}
					}
				}).create();
		mSmsDialog.show();

	}

	/**
	 * Builds the request path from the number and the type. On success the host is given mNumber
	 * rather than the number argument; every caller here passes mNumber, so the two match.
	 */
	private void getSmsCode(String number, String type) {
		String url = "http://api.example:8090/hm/user/SMS/" + number + "/" + type;
		Map<String, String> params = new HashMap<String, String>();
		GetSmsVolleyHttp smshttp = new GetSmsVolleyHttp(getActivity(),
				mRequestQueue);
		smshttp.setCallback(new GetSmsVolleyHttp.SmsCodeCallBack() {

			@Override
			public void getSmsSuccess() {
				// Without a registered callback a successful send has no visible effect, so
				// setCallback must be called before the request completes.
				if (mCallback != null) {
					mCallback.sureNumCallback(mNumber);
				}
			}

			@Override
			public void getSmsFaile() {
				ToastUtil.showToast(getActivity(), R.string.get_code_faile,
						3000);
			}
		});
		smshttp.addJsonObjectRequest(url, params);
	}

	/**
	 * Implemented by the host; it receives the number once the code request has succeeded.
	 */
	public interface NumCompleteCallback {
		void sureNumCallback(String number);
	}
}
