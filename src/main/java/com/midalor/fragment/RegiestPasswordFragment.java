/*
 * Collects the registration password. Entry is masked by default, and tapping the eye row toggles
 * between masked and visible text. Once six or more characters are typed, the confirm button hands
 * the trimmed password to PasswordCompleteCallback. setSureDisable must be called before the view
 * is created, because the flag is only applied to the title bar in onCreateView. Cancel uses the
 * activity's back handling, and the other title-bar action opens LoginActivity and finishes the
 * host.
 */
package com.midalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.activity.LoginActivity;

/**
 * @Description:注册页面设置面
 */
public class RegiestPasswordFragment extends BaseFragment {
	private EditText editt_regiest_password;
	private TextView tv_set_password_sure;
	private LinearLayout ll_checkb_pass_show;
	private ImageView checkb_pass_show;
	private boolean showPassword = false;
	private PasswordCompleteCallback mCallback;
	private String mPassword;
	private ViewTitleBar viewtitle_regiest_password;
	/**
	 * Read only in onCreateView; changing it after the view exists has no effect on the title bar.
	 */
	private boolean mSureDisable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_regiest_password,
				container, false);
		viewtitle_regiest_password = (ViewTitleBar) view
				.findViewById(R.id.viewtitle_regiest_password);
		viewtitle_regiest_password.setSureDisable(mSureDisable);
		checkb_pass_show = (ImageView) view.findViewById(R.id.checkb_pass_show);
		editt_regiest_password = (EditText) view
				.findViewById(R.id.editt_regiest_password);
		editt_regiest_password.requestFocus();
		editt_regiest_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码不显示inputType="textPassword"
		tv_set_password_sure = (TextView) view
				.findViewById(R.id.tv_set_password_sure);
		ll_checkb_pass_show = (LinearLayout) view
				.findViewById(R.id.ll_checkb_pass_show);
		initView();
		return view;
	}

	public void setSureDisable(boolean surb) {
		mSureDisable = surb;
	}

	public void setCallback(PasswordCompleteCallback mRegiestActivity) {
		mCallback = mRegiestActivity;
	}

	private void initView() {
		viewtitle_regiest_password.setCancleListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		viewtitle_regiest_password.setSureListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginActivity.class);
				startActivity(loginIntent);
				getActivity().finish();
			}
		});
		ll_checkb_pass_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showPassword mirrors the current mode. setInputType can move the cursor, so
				// setSelection puts it back at the end of the text in both branches.
				if (showPassword) {
					checkb_pass_show.setImageResource(R.drawable.invisible);
					showPassword = false;
					editt_regiest_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editt_regiest_password
							.setSelection(editt_regiest_password.getText()
									.length());
				} else {
					checkb_pass_show.setImageResource(R.drawable.visible);
					showPassword = true;
					editt_regiest_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editt_regiest_password
							.setSelection(editt_regiest_password.getText()
									.length());
				}
			}
		});

		editt_regiest_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Length is counted before trimming: "12345" keeps the button disabled, while "
				// abcd" enables it and is passed on as "abcd".
				if (edit != null && edit.length() >= 6) {
					tv_set_password_sure.setEnabled(true);
					tv_set_password_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The password is read at click time, not when the listener is
							// attached, so later edits are included; nothing is sent if no
							// callback is set.
							if (mCallback != null) {
								mPassword = editt_regiest_password.getText()
										.toString().trim();
								mCallback.surePasswordCallback(mPassword);
							}
						}
					});
				} else {
					tv_set_password_sure.setEnabled(false);
				}

			}
		});
	}

	public interface PasswordCompleteCallback {

		void surePasswordCallback(String mPassword);
	}
}
