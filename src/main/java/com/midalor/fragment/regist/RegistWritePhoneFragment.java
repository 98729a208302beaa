/*
 * Collects the phone number for the first registration step and passes it through two server
 * calls. Clicking next sends the trimmed number to UserService for a duplicate check. The service
 * replies through the shared handler, which either asks for an SMS code or offers a login dialog.
 * Once the code has been sent, the handler swaps in the SMS check fragment and gives it the number
 * under the "phone" key. The keyboard is shown on resume and hidden on pause, and the next button
 * is enabled only for 7 to 15 trimmed characters.
 */
package com.midalor.fragment.regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.midalor.R;
import com.midalor.activity.LoginActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.service.UserService;
import com.midalor.view.dialog.HintDialog;
import com.midalor.view.dialog.SureAndCancelDialog;

public class RegistWritePhoneFragment extends BaseFragment implements View.OnClickListener {

	private EditText etPhone;
	private Button btNext;
	private Activity activity;
	private InputMethodManager inputMethodManager;
	/** Service */
	private UserService userService;
	/** 错误提示Dialog */
	private HintDialog phoneErrorDialog;
	/** 检测验证码的fragment */
	private Fragment checkSmsCode;

	/**
	 * 帐号已存在,请登录,改帐号
	 * */
	private SureAndCancelDialog loginDialog;

	@Override
	public void onAttach(Activity activity) {
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		this.activity = activity;
		super.onAttach(activity);
		// The handler field is initialised when the fragment is constructed, before onAttach runs,
		// so the service gets a non-null handler here; the results of both service calls below
		// come back through it.
		userService = new UserService(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_regiest_number, null);
		view.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
		etPhone = (EditText) view.findViewById(R.id.editt_regiest_number);
		btNext = (Button) view.findViewById(R.id.tv_get_sms_code);
		btNext.setOnClickListener(this);
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed length decides: "1234567" (7 characters) enables next, while a
				// 16-character entry, or one made only of spaces, disables it.
				int length = s.toString().trim().length();
				if (length >= 7 && length <= 15) {// 7-15位
					btNext.setEnabled(true);
				} else {
					btNext.setEnabled(false);
				}

			}
		});

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The field takes focus first, so the forced keyboard opens on it.
		etPhone.setFocusableInTouchMode(true);
		etPhone.requestFocus();
		inputMethodManager.showSoftInput(etPhone, InputMethodManager.SHOW_FORCED);

		// Only a BaseFragmentActivity host gets the registration title and the title bar types;
		// other hosts keep their own title bar.
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources().getString(
					R.string.new_accout_regiest));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			((BaseFragmentActivity) activity).setTitleBarSureType(4, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_get_sms_code :
				// Only the duplicate check starts here; the SMS request waits until the handler
				// hears that the number is free.
				String phoneNumber = etPhone.getText().toString().trim();
				// 判断有没有注册过
				userService.registCheckPhone(phoneNumber);

				break;

			case R.id.tv_user_agreement :
				// 跳转到App协议页面
				Intent web_intent = new Intent();
				web_intent.setClass(getActivity(), WebViewActivity.class);

				web_intent.putExtra("web_view_title", getResources()
						.getString(R.string.user_agreement));
				web_intent.putExtra("web_view_url", "http://www.vendor.example/midalor/user_property.html");

				startActivity(web_intent);
				break;

			default :
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard opened in onResume so that it does not stay up over the next screen
		// or activity.
		boolean isOpen = inputMethodManager.isActive();
		if (isOpen) {
			inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
		}

	}

	/**
	 * 输入手机号后Handle处理
	 * */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the UserService result; results not listed here are ignored.
			switch (msg.what) {
				case UserService.MESSAGE_REGIST_PHONE_CAN_REGIST :// 手机号未注册,发送验证码
					// The number is read from the field again, so the code goes to whatever the
					// field holds when the check reply arrives.
					userService.registGetSmsCode(etPhone.getText().toString().trim());
					break;
				case UserService.MESSAGE_REGIST_PHONE_IS_REGIST :// 手机号已注册,登录
					showLoginDialog();
					break;
				case UserService.MESSAGE_REGIST_GET_SMS_SUCC :// 跳转验证验证码的fragment
					try {
						FragmentManager manger = getFragmentManager();
						FragmentTransaction tranction = manger.beginTransaction();
						tranction
								.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
						Bundle b = new Bundle();
						// The SMS check fragment reads the number back under the "phone" key.
						b.putString("phone", etPhone.getText().toString().trim());

						// The fragment is created once and reused, so each successful send
						// replaces its arguments with the latest number.
						if (null == checkSmsCode) {
							checkSmsCode = new RegistCkeckSmsCodeFragment();
						}
						checkSmsCode.setArguments(b);

						tranction.replace(R.id.fl_content, checkSmsCode, "enter_sms_code");
						tranction.addToBackStack("");
						// Allowing state loss lets the swap go ahead even if the reply arrives
						// after the host has saved its state; any exception is only printed, and
						// this screen stays in place.
						tranction.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default :
					break;
			}
		}

	};

	/**
	 * 当账号已存在是,弹出登录选择dialog
	 * */
	protected void showLoginDialog() {
		// A single dialog is kept: an existing one is dismissed and set up again, so repeated
		// "already registered" replies still show one dialog.
		if (null == loginDialog) {
			loginDialog = new SureAndCancelDialog(activity,
					R.layout.dialog_sure_and_cancel, R.style.Dialogstyle);
		} else {
			loginDialog.dismiss();
		}
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setsure_and_cancel_title_text(getResources().getString(R.string.account_exist));// 帐号已存在,请登录
		loginDialog.setCancleListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loginDialog.dismiss();
			}
		});
		loginDialog.setSureListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {// 跳转到登录代码
				Intent login_intent = new Intent();
				login_intent.setClass(getActivity(), LoginActivity.class);
				// Hands the typed number to the login screen, then finishes the registration
				// activity so that back does not return here.
				login_intent.putExtra("LoginActivity_number", etPhone.getText().toString().trim());
				startActivity(login_intent);

				getActivity().finish();
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
			}
		});

		loginDialog.show();

	}

}
