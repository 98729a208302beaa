/*
 * Main settings page for the signed-in user: a header with avatar, name and phone number, and rows
 * that lead to other screens. onResume checks the network and, if it is connected, asks
 * UserService for the user's data. The reply stores userInfo, passes it to MySetActivity, requests
 * the avatar from ImageService and fills the header. A failure reply opens a ReloginDialog. Row
 * clicks are ignored until userInfo has been loaded once.
 */
package com.midalor.fragment.myset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.activity.MyFamilyActivity;
import com.midalor.activity.WebViewActivity;
import com.midalor.activity.lang.BaseFragmentActivity;
import com.midalor.activity.lang.FeedbackActivity;
import com.midalor.activity.lang.MySetActivity;
import com.midalor.activity.lang.MySetDeviceListActivity;
import com.midalor.activity.lang.MySetPersonDataActivity;
import com.midalor.activity.peng.SystemSetActivity;
import com.midalor.application.MyApplication;
import com.midalor.fragment.BaseFragment;
import com.midalor.modle.User;
import com.midalor.service.ImageService;
import com.midalor.service.UserService;
import com.midalor.util.AndroidUtil;
import com.midalor.util.ToastUtil;
import com.midalor.view.ReloginDialog;
import com.midalor.view.RoundImageViewByXfermode;
import com.midalor.view.SetItemView;

public class MySetGuideFragment extends BaseFragment implements View.OnClickListener {
	private RoundImageViewByXfermode userHeadIcon;
	private TextView tvUserName;
	private TextView tvPhoneNumber;

	private SetItemView sivPersonData;
	private SetItemView sivHelp;
	private SetItemView sivFeedBack;
	private SetItemView sivMyDevice;
	private SetItemView sivSet;
	private SetItemView sivMyfamily;

	/**
	 * Both services are created in onCreateView with the same handler, so all their replies arrive
	 * in one handleMessage.
	 */
	private UserService userService;
	private Activity activity;
	private ImageService imageService;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_my_set_guide_layout, null);
		userHeadIcon = (RoundImageViewByXfermode) view.findViewById(R.id.imagev_user_head_icon);
		tvUserName = (TextView) view.findViewById(R.id.tv_username);
		tvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
		sivPersonData = (SetItemView) view.findViewById(R.id.siv_person_data);
		sivHelp = (SetItemView) view.findViewById(R.id.siv_help);
		sivFeedBack = (SetItemView) view.findViewById(R.id.siv_feed_back);
		sivMyDevice = (SetItemView) view.findViewById(R.id.siv_my_device);
		sivSet = (SetItemView) view.findViewById(R.id.siv_set);
		sivMyfamily = (SetItemView) view.findViewById(R.id.siv_my_family);
		sivPersonData.setOnClickListener(this);
		sivHelp.setOnClickListener(this);
		sivFeedBack.setOnClickListener(this);
		sivMyDevice.setOnClickListener(this);
		sivSet.setOnClickListener(MySetGuideFragment.this);
		sivMyfamily.setOnClickListener(MySetGuideFragment.this);
		userService = new UserService(handler);
		imageService = new ImageService(handler);
		return view;
	}

	private boolean isconnection;

	@Override
	public void onResume() {
		super.onResume();
		if (activity instanceof BaseFragmentActivity) {
			((MySetActivity) activity).setTitle(getResources().getString(R.string.my_set));
			((MySetActivity) activity).setTitleBarCancleType(3);
			((MySetActivity) activity).setTitleBarSureType(4, null);
		}
		// When offline, only a toast is shown for 3000 ms and no user data is requested.
		isconnection = AndroidUtil.isNetworkConnected(activity);
		if (isconnection) {
			userService.getUserData("");
		} else {
			ToastUtil.showToast(activity, R.string.intenet_exception, 3000);
		}
		// Shows whatever userInfo is already held at once, before any new reply; on a first visit
		// it does nothing.
		freshData();
	}

	@Override
	public void onClick(View v) {
		// Every row waits for userInfo, even rows that don't pass it on.
		if (userInfo != null) {
			Intent intent = new Intent();
			int id = v.getId();
			switch (id) {
			case R.id.siv_my_family:
				intent.setClass(activity, MyFamilyActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.siv_person_data:
				// Only the personal-data screen receives the user object, under "info".
				intent.putExtra("info", userInfo);
				intent.setClass(activity, MySetPersonDataActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.siv_my_device:// 我的设备
				intent.setClass(activity, MySetDeviceListActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.siv_feed_back:
				Intent feedbackintent = new Intent(MyApplication.getContext(), FeedbackActivity.class);
				startActivity(feedbackintent);
				break;
			case R.id.siv_set:
				activity.startActivity(new Intent(activity, SystemSetActivity.class));
				break;
			case R.id.siv_help:
				// The help screen is a web view opened with a title and a URL as extras.
				final Intent web_intent = new Intent();
				web_intent.setClass(getActivity(), WebViewActivity.class);
				web_intent.putExtra("web_view_title", getResources().getString(R.string.add_watch_help));
				web_intent.putExtra("web_view_url", "http://help.example/help_list.html");
				startActivity(web_intent);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The stored user is shared with the host activity and then shown; the avatar request
			// follows so the header picture matches the loaded account.
			case UserService.SUCCESS_USER_DATA_RETURN:// 获取用户信息成功
				userInfo = (User) msg.obj;
				((MySetActivity) activity).setUserInfo(userInfo);
				imageService.getImage(2);
				freshData();
				break;
			case UserService.FAIL_USER_DATA_RETURN:
				// On failure msg.obj is read as a String and used as the relogin dialog's title.
				ReloginDialog dialog = new ReloginDialog(activity).new Builder(activity).setTitle((String) msg.obj).create();
				dialog.show();
				break;
			case ImageService.MESSAGE_GET_IMAGE:
			    
				// Only a Bitmap updates the avatar; any other reply keeps the current image.
				if (msg.obj != null && msg.obj instanceof Bitmap) {

					userHeadIcon.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			}
		}
	};
	/**
	 * Null until the first successful reply; after that it stays set across resumes.
	 */
	private User userInfo;

	/**
	 * Does nothing while userInfo is null, so it is safe to call from onResume before data
	 * arrives.
	 */
	private void freshData() {
		if (userInfo != null) {
			tvUserName.setText(userInfo.name);
			tvPhoneNumber.setText(userInfo.mobilePhone);
		}
	}

}
