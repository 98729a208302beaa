/*
 * Lets the user edit the name of either a User or a Device passed as the "info" argument.
 * Keystrokes are filtered as they are typed, and the name is saved only from the title bar's
 * confirm button. onResume loads the object, fills and focuses the field, and attaches a
 * TextWatcher that cuts invalid or overlong input and keeps nickName in step with the field. Each
 * edit calls changeTitleType, which shows confirm only while nickName is non-empty. Its listener
 * re-checks the name and sends it through UserService or DeviceService according to
 * change_nick_flag. onPause hides the soft keyboard.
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
import com.midalor.modle.User;
import com.midalor.service.DeviceService;
import com.midalor.service.UserService;
import com.midalor.util.LogUtil;
import com.midalor.util.ToastUtil;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySetChangeNickNameFragment extends BaseFragment{

	protected static final String TAG = "MySetChangeNickNameFragment";

	private Activity activity;
	private EditText etChangeNickName;
	private User userInfo;
	private Device deviceInfo;
	private UserService userService;
	private DeviceService deviceService;
	/**
	 * Last accepted text from the field; it starts empty so that setSelection(nickName.length())
	 * in onResume works when no previous name exists.
	 */
	private String nickName = "";
	private InputMethodManager inputMethodManager;
	/**
	 * Name received in the arguments; the confirm listener skips the service call when the trimmed
	 * input equals it.
	 */
	private String preNickName;
	
	private final int CHANGE_USER_NAME = 1;
	private final int CHANGE_DEVICE_NAME = 2;
	/**
	 * Stays -1 when the arguments hold neither a User nor a Device, so confirming then matches no
	 * case and saves nothing.
	 */
	private int change_nick_flag = -1;
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		userService = new UserService(null);
		deviceService = new DeviceService(null);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.fragment_my_set_change_nickname, null);
		etChangeNickName = (EditText) view.findViewById(R.id.et_change_nick_name);
	
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		if (bundle != null && bundle.size() > 0) {
			//接受用户对象
			Serializable serializable = bundle.getSerializable("info");
			if (serializable instanceof User) {
				userInfo = (User) serializable;
				change_nick_flag = CHANGE_USER_NAME;
				preNickName = userInfo.name;
			}
			if (serializable instanceof Device) {
				deviceInfo = (Device) serializable;
				change_nick_flag = CHANGE_DEVICE_NAME;
				preNickName = deviceInfo.userName;
			}
		}
		
		if (!TextUtils.isEmpty(preNickName)) {
			etChangeNickName.setText(preNickName);
			nickName = preNickName;
		}
		etChangeNickName.setFocusableInTouchMode(true);
		etChangeNickName.requestFocus();
		inputMethodManager.showSoftInput(etChangeNickName, InputMethodManager.SHOW_FORCED);
		// Places the cursor after the prefilled name so typing appends to it.
		etChangeNickName.setSelection(nickName.length());
		changeTitleType();
		etChangeNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String tempNickName = s.toString();
				// Accepts 1 to 10 characters from the allowed set, which includes the CJK range
				// U+4E00–U+9FA5; an empty field fails because of the {1,10} bound.
				Pattern p = Pattern.compile("["
						+ "(a-zA-Z0-9)"
						+ "(_\\- ')"
						+ "(\\u4E00-\\u9FA5)"
						+ "]{1,10}");
				Matcher m = p.matcher(tempNickName);
				LogUtil.i(TAG, "Matcher:"+m.matches()+"-tempNickName:"+tempNickName);
				//正确名称
				if (m.matches()) {
					// Weighs the name with getNameSize. For example, six CJK characters weigh 12,
					// so the last one is dropped, and setText re-enters this method with five
					// characters weighing 10, which passes.
					int strLen = getNameSize(tempNickName);
					if (strLen > 10) {
						tempNickName = tempNickName.substring(0, tempNickName.length()-1);
						etChangeNickName.setText(tempNickName);
					}
					nickName = tempNickName;
					
				}else {
					//错误名称，可以修改删除时调用
					if (tempNickName.length() < 1) {
						nickName = "";
					}else {
						// Drops the last character, for example a disallowed symbol just typed;
						// setText re-runs this method, so dropping repeats until the text matches
						// or is empty.
						etChangeNickName.setText(tempNickName.substring(0, tempNickName.length()-1));
					}
				}
				// Moves the cursor back to the end after any truncating setText above.
				etChangeNickName.setSelection(etChangeNickName.getText().length());
				// Refreshes the confirm button so it disappears once the field is emptied.
				changeTitleType();
			}
		});
	}

	/**
	 * Resets the title and cancel button, then shows confirm (type 5) with a saving listener when
	 * nickName is non-empty, or passes type 8 with no listener otherwise.
	 */
	private void changeTitleType() {
		if (activity instanceof BaseFragmentActivity) {
			//输入不为空时显示确定按钮
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.my_set_change_nick_name));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			if (!TextUtils.isEmpty(nickName)) {
				((BaseFragmentActivity) activity).setTitleBarSureType(
						5,
						new BaseFragmentActivity.SureTitleClickListener() {
							
							@Override
							public boolean onClick() {
								// Trims spaces, so a name made only of spaces returns false
								// without a toast.
								nickName = nickName.trim();
								if (!TextUtils.isEmpty(nickName)) {
									// Unlike the typing filter, this set has no apostrophe, so a
									// name containing one passes while typing but brings up the
									// error toast here.
									Pattern p = Pattern.compile("["
											+ "(a-zA-Z0-9)"
											+ "(_\\- )"
											+ "(\\u4E00-\\u9FA5)"
											+ "]{1,10}");
									Matcher m = p.matcher(nickName);
									if (m.matches()) {
										
										// An unchanged name skips the service call but still
										// returns true.
										if (!nickName.equals(preNickName)) {
											switch (change_nick_flag) {
											case CHANGE_USER_NAME:
												userService.changeNickName(nickName);
												userInfo.name = nickName;
												
												break;
											case CHANGE_DEVICE_NAME:
												
												deviceInfo.userName = nickName;
												deviceService.changeNickName(nickName, deviceInfo.deviceInfoId);
												break;

											default:
												break;
											}
										}
										
										return true;
										
									}else {
										ToastUtil.showToast(activity, R.string.my_set_change_nick_name_error_style, 5000);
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
		// Hides the keyboard that onResume forced open.
		if (isOpen) {   
			inputMethodManager.hideSoftInputFromWindow(etChangeNickName.getWindowToken(), 0);
		}
		
	}
	
	/**
	 * Counts 2 for each character in U+4E00–U+9FA5 and 1 for any other. For example, "ab" plus two
	 * CJK characters gives 6, and empty input gives 0.
	 */
	private int getNameSize(String nickName){
		int strLen = 0;
		char[] cs = nickName.toCharArray();
		if (cs != null && cs.length > 0) {
			//汉字正则表达式
	        String regEx = "[\\u4e00-\\u9fa5]"; 
	        Pattern	p = Pattern.compile(regEx);
			for (int i = 0; i < cs.length; i++) {
				Matcher matcher = p.matcher(cs[i]+"");
				//如果是汉字，+2
				if (matcher.matches()) {
					strLen += 2;
				}else {
					strLen ++;
				}
			}
		}
		
		return strLen;
	}
}
