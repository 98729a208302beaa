/*
 * Lets the user pick a sex for either a User or a Device passed as the "info" argument, without a
 * confirm button. onResume sets the title bar, reads the argument through getData and marks the
 * current choice with freshUI. A tap on an unselected row updates the checkmarks at once and posts
 * a message delayed by 500 ms. handleMessage then stores 1 or 0 through DeviceService or
 * UserService and leaves the screen via onBackPressed.
 */
package com.midalor.fragment.myset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalor.R;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.Device;
import com.midalor.modle.User;
import com.midalor.service.DeviceService;
import com.midalor.service.UserService;

import java.io.Serializable;

public class MySetChangeSexFragment extends BaseFragment implements View.OnClickListener{

	private Activity activity;
	private View boyChoose;
	private View girlChoose;
	private String nowSex;
	private User userInfo;
	private Device deviceInfo;
	private UserService userService;
	private DeviceService deviceService;

	private static final int CHANGE_USER_SEX = 1;
	private static final int CHANGE_DEVICE_SEX = 2;
	
	/**
	 * Set in getData; any value other than CHANGE_DEVICE_SEX, including the default 0, makes the
	 * handler update the User.
	 */
	private int change_flag;
	/**
	 * Receives what 1 (boy row) or 0 (girl row) from onClick; the device model stores it as a
	 * string and the user model as an int.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 0) {
				if (change_flag == CHANGE_DEVICE_SEX) {
					deviceInfo.sex = msg.what +"";
					deviceService.changeDeviceSex(deviceInfo.sex, deviceInfo.deviceInfoId);
				}else {
					userInfo.sex = msg.what;
					userService.changeUserSex(msg.what+"");
				}
				// getActivity() returns null once the fragment is detached, so going back is
				// skipped if the screen was left during the 500 ms delay.
				Activity current = getActivity();
				if (current != null) {
					current.onBackPressed();
				}
			}
		}
	};
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		userService = new UserService(null);
		deviceService = new DeviceService(null);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.fragment_my_set_change_sex, null);
		view.findViewById(R.id.rl_boy).setOnClickListener(this);
		view.findViewById(R.id.rl_girl).setOnClickListener(this);
		boyChoose = view.findViewById(R.id.iv_boy_choose);
		girlChoose = view.findViewById(R.id.iv_girl_choose);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//改变标题栏
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).setTitle(getResources().getString(R.string.my_set_choose_sex));
			((BaseFragmentActivity) activity).setTitleBarCancleType(1);
			//选择性别不用点击确定
			((BaseFragmentActivity) activity).setTitleBarSureType(
					4, 
					null);
		}
		getData();
		freshUI();
	}

	private void getData() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.size() > 0) {
			//接收用户或设备对象
			Serializable serializable = bundle.getSerializable("info");
			if (serializable instanceof User) {
				userInfo = (User) serializable;
				change_flag = CHANGE_USER_SEX;
				nowSex = userInfo.sex +"";
			}
			if (serializable instanceof Device) {
				deviceInfo = (Device) serializable;
				change_flag = CHANGE_DEVICE_SEX;
				nowSex = deviceInfo.sex;
			}
		}
	}

	private void freshUI() {
		// Empty sex shows neither checkmark; "1" marks boy and any other value marks girl.
		if (TextUtils.isEmpty(nowSex)) {
			boyChoose.setVisibility(View.INVISIBLE);
			girlChoose.setVisibility(View.INVISIBLE);
		}else {
			if ("1".equals(nowSex)) {
				boyChoose.setVisibility(View.VISIBLE);
				girlChoose.setVisibility(View.INVISIBLE);
			}else {
				boyChoose.setVisibility(View.INVISIBLE);
				girlChoose.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onClick(View v) {
		
		// Cancels a pending save, so of several taps within 500 ms only the last choice is stored.
		handler.removeMessages(1);
		handler.removeMessages(0);
		Message msg = Message.obtain();
		switch (v.getId()) {
		case R.id.rl_boy:
			// Tapping the row that is already selected does nothing, so no save and no back
			// navigation follow.
			if (!"1".equals(nowSex)) {
				boyChoose.setVisibility(View.VISIBLE);
				girlChoose.setVisibility(View.INVISIBLE);
				msg.what = 1;
				nowSex = "1";
				handler.sendMessageDelayed(msg, 500);
			}
			break;

		case R.id.rl_girl:
			if (!"0".equals(nowSex)) {
				nowSex = "0";
				boyChoose.setVisibility(View.INVISIBLE);
				girlChoose.setVisibility(View.VISIBLE);
				msg.what = 0;
				handler.sendMessageDelayed(msg, 500);
			}
			break;

		default:
			break;
		}
		
	}
}
