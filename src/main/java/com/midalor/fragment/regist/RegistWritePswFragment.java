/*
 * Final registration step: takes a password for the phone and code passed in by the previous
 * screen and submits all three to UserService. onResume splits the "info" argument into phone and
 * code and shows the number. The sure button sends the registration, and the eye icon toggles
 * whether the password is readable. UserService replies through the handler, which moves to the
 * success fragment on message 11 or on the login-success message.
 */
package com.midalor.fragment.regist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.service.UserService;

public class RegistWritePswFragment extends BaseFragment implements View.OnClickListener {

	private EditText etPsw; // 密码
	private Button btnSure;
	/**
	 * False means the password is masked; each tap on the eye icon flips it.
	 */
	public boolean showPsw = false; // 显示密码
	private Activity activity;
	/** 显示或隐藏密码按钮 */
	private ImageView ivShowPsw;
	private TextView tvInfo;
	private UserService userService;

	/** 跳转至注册成功 */
	private RegistSuccFragment registSuccFragment;

	private String code, phone;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// The handler field exists from construction, so the service is built with it before any
		// request is made.
		userService = new UserService(handler);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_regist_write_psw, null);
		tvInfo = (TextView) view.findViewById(R.id.tv_phone);
		etPsw = (EditText) view.findViewById(R.id.et_psw);
		ivShowPsw = (ImageView) view.findViewById(R.id.iv_show_psw);
		btnSure = (Button) view.findViewById(R.id.btn_sure);

		etPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both values come from the same field, so the rule that applies is a trimmed
				// length of 6 to 16: "abcde" keeps sure disabled and "abcdef" enables it.
				String temp_accout = etPsw.getText().toString().trim();
				String temp_password = etPsw.getText().toString().trim();

				if (!TextUtils.isEmpty(temp_accout) && temp_accout.length() >= 4
						&& !TextUtils.isEmpty(temp_password) && temp_password.length() >= 6
						&& temp_password.length() <= 16) {
					btnSure.setEnabled(true);
						} else {
					btnSure.setEnabled(false);
				}
			}
		});

		btnSure.setOnClickListener(this);
		ivShowPsw.setOnClickListener(this);
		return view;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 11 :
					// 跳转注册成功
					FragmentManager manger = getFragmentManager();
					FragmentTransaction tranction = manger.beginTransaction();
					tranction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
					// Created once and reused if the handler fires again.
					if (null == registSuccFragment) {
						registSuccFragment = new RegistSuccFragment();
					}
					tranction.replace(R.id.fl_content, registSuccFragment, "regist_succ");
					tranction.addToBackStack("");
					tranction.commit();
					break;
				// Same transition as message 11, so either reply leads to the success screen.
				case UserService.MSSAGE_LOGIN_SUCC :
					// 跳转注册成功
					FragmentManager manger2 = getFragmentManager();
					FragmentTransaction tranction2 = manger2.beginTransaction();
					tranction2.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.lide_pop_in_left, R.animator.slide_pop_out_right);
					if (null == registSuccFragment) {
						registSuccFragment = new RegistSuccFragment();
					}
					tranction2.replace(R.id.fl_content, registSuccFragment, "regist_succ");
					tranction2.addToBackStack("");
					tranction2.commit();
					break;

				default :
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources().getString(
					R.string.new_accout_regiest));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			((BaseFragmentActivity) activity).setTitleBarSureType(4, null);
		}

		// Puts the field back to masked text each time the fragment resumes.
		etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// 获取参数
		String info = getArguments().getString("info");
		if (!TextUtils.isEmpty(info)) {
			String[] split = info.split(",");
			phone = split[0];
			code = split[1];

			tvInfo.setText("" + getString(R.string.regist_phone_number) + "" + phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_show_psw :
				if (showPsw) {// 隐藏密码
					ivShowPsw.setImageResource(R.drawable.invisible);
					etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// After the input type changes, the cursor is put back at the end of the text.
					etPsw.setSelection(etPsw.getText().length());
				} else {// 显示密码
					ivShowPsw.setImageResource(R.drawable.visible);
					etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					etPsw.setSelection(etPsw.getText().length());
				}
				showPsw = !showPsw;
				break;
			case R.id.btn_sure :
				// 向服务器注册
				userService.regist(phone, code, etPsw.getText().toString());
				break;

			default :
				break;
		}
	}

}
