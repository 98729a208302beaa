/*
 * Lets the user edit a Device's mobile phone number passed as the "info" argument, saving it only
 * when the title bar's confirm button is pressed. onResume prefills and focuses the field, opens
 * the keyboard and attaches a TextWatcher that shows confirm while the field has text and hides it
 * when empty. The confirm listener reads the field and validates it depending on AndroidUtil.isZh.
 * A changed number is sent through DeviceService.changeWatchNumber. onPause hides the soft
 * keyboard.
 */
package com.midalor.fragment.myset;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Device;
import com.midalor.service.DeviceService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySetChangePhoneNumberFragment extends BaseFragment{

	protected static final String TAG = "MySetChangePhoneNumberFragment";

	private Activity activity;
	private EditText etChangePhoneNumber;
	private Device deviceInfo;
	private DeviceService deviceService;
	/**
	 * Set only from the arguments and in the confirm listener; the TextWatcher never updates it.
	 */
	private String phoneNumber = "";
	private InputMethodManager inputMethodManager;
	/**
	 * Number received in the arguments; confirming with the same number skips the service call but
	 * still returns true.
	 */
	private String prePhoneNumber;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		deviceService = new DeviceService(null);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.fragment_my_set_device_change_phone_number, null);
		// The phone layout's input field carries the et_change_nick_name id.
		etChangePhoneNumber = (EditText) view.findViewById(R.id.et_change_nick_name);
	
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		if (bundle != null && bundle.size() > 0) {
			//接受设备对象
			Serializable serializable = bundle.getSerializable("info");
			if (serializable instanceof Device) {
				deviceInfo = (Device) serializable;
				prePhoneNumber = deviceInfo.mobilePhone;
			}
		}
		
		if (!TextUtils.isEmpty(prePhoneNumber)) {
			etChangePhoneNumber.setText(prePhoneNumber);
			phoneNumber = prePhoneNumber;
		}
		etChangePhoneNumber.setFocusableInTouchMode(true);
		etChangePhoneNumber.requestFocus();
		inputMethodManager.showSoftInput(etChangePhoneNumber, InputMethodManager.SHOW_FORCED);
		//设置样式
		if (!TextUtils.isEmpty(phoneNumber)) {
			etChangePhoneNumber.setSelection(etChangePhoneNumber.getText().length());
			changeTitleStyle(1);
		}else {
			changeTitleStyle(0);
		}
		etChangePhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only toggles confirm on each edit; no input filtering happens while typing,
				// unlike the nickname screen.
				if (s == null || s.length()==0) {
					LogUtil.i(TAG, "s.length():::"+s.length());
					changeTitleStyle(0);
				}else {
					
					changeTitleStyle(1);
				}
			}
		});
	}

	/**
	 * A flag of 1 shows confirm (type 5) with a validating listener; any other value passes type 8
	 * with no listener.
	 */
	private void changeTitleStyle(int flag) {
		if (activity instanceof BaseFragmentActivity) {
			//输入不为空时显示确定按钮
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.add_phone_number));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			if (flag == 1) {
				((BaseFragmentActivity) activity).setTitleBarSureType(
						5,
						new BaseFragmentActivity.SureTitleClickListener() {
							
							@Override
							public boolean onClick() {
								
								// Reads the field rather than phoneNumber, because the TextWatcher
								// does not keep phoneNumber current.
								phoneNumber = etChangePhoneNumber.getText().toString().trim();
								if (!TextUtils.isEmpty(phoneNumber)) {
									// isNotZh is the negation of AndroidUtil.isZh(activity); when
									// it is true, any non-empty text passes the pattern check.
									boolean isNotZh = false;
									if (AndroidUtil.isZh(activity)) {
										isNotZh = false;
									}else {
										isNotZh = true;
									}
									// Requires 11 digits that start with 13, 18, or 15 followed by
									// any digit but 4; for example, 13812345678 matches and
									// 15412345678 does not.
									Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
									Matcher m = p.matcher(phoneNumber);
									//正则判断
									if (m.matches() || isNotZh) {
										// Pattern matches are always 11 characters, so this limit
										// only rejects text let through by isNotZh, for example 16
										// characters.
										if (phoneNumber.length() > 15) {
											ToastUtil.showToast(activity, R.string.error_phone_number, 5000);
										}else {
											if (!phoneNumber.equals(prePhoneNumber)) {
												deviceService.changeWatchNumber(phoneNumber, deviceInfo.deviceInfoId);
												deviceInfo.mobilePhone = phoneNumber;
											}
											return true;
										}
										
										
									}else {
										ToastUtil.showToast(activity, R.string.error_phone_number, 5000);
									}
								}
								return false;
							}
						});
			}else {
				((BaseFragmentActivity) activity).setTitleBarSureType(8,null);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//隐藏软键盘
		boolean isOpen = inputMethodManager.isActive();
		if (isOpen) {   
			inputMethodManager.hideSoftInputFromWindow(etChangePhoneNumber.getWindowToken(), 0);
		}
		
	}
}
