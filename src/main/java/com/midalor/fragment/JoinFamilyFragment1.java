/*
 * Shows one step of joining a device's family, with the message and the single action button
 * chosen by the join state string given to the constructor and matched against the five JOIN_
 * constants. In four states the button reads know and finishes the host activity. In
 * JOIN_GOTO_ASSOCIATE it shows the first group's name and hands that group's id to the registered
 * JoinDeviceFamilyCallback, so setmCallback must be called before the tap for it to have any
 * effect. All setup happens in initView, which onCreateView calls after every view has been looked
 * up.
 */
package com.midalor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.Group;
import com.midalor.util.AndroidUtil;

import java.util.ArrayList;

public class JoinFamilyFragment1 extends BaseFragment {
	public static final String TAG = "JoinFamilyFragment1";
	public static final String JOIN_IS_CHECKING = "JOIN_IS_CHECKING";// 申请正在审核中
	public static final String JOIN_HAD_ASSOCIATE = "JOIN_HAD_ASSOCIATE";// 绑定的设备已经被其他家庭申请
	public static final String JOIN_GOTO_ASSOCIATE = "JOIN_GOTO_ASSOCIATE";// 点击申请加入家庭
	public static final String JOIN_CONTACTS_FULL = "JOIN_CONTACTS_FULL";// 家庭的人数已经满了
	public static final String JOIN_BIND_SELF = "JOIN_BIND_SELF";// 设备绑定的是自己的身份，不能再次加入家庭

	private ViewTitleBar viewtitle_join_family;
	private ImageView imagev_find_family_1;
	private TextView tv_join_1_family;
	private TextView tv_request_join_family;
	private TextView tv_device_belonging;

	/**
	 * Fraction of the screen width used for both sides of the square image, so a 1080 px wide
	 * screen gives a 540 by 540 image.
	 */
	private static final float IMAGE_SCALE = 0.5f;
	/**
	 * Join state compared with the JOIN_ constants in initView; it stays null with the no-argument
	 * constructor, and then no branch runs and only the title and image are set up.
	 */
	private String mIntentJoin;
	/**
	 * Id of the first group in mGroups, set only when that list is non-empty; it is what the join
	 * button passes to the callback, so it is null for an empty or null list.
	 */
	private String mGorupid;

	/**
	 * Implemented by the host to carry out the join once the user confirms in the
	 * JOIN_GOTO_ASSOCIATE state.
	 */
	public interface JoinDeviceFamilyCallback {
		public void joinDeviceFamily(String mGorupid);
	}

	private JoinDeviceFamilyCallback mCallback;

	public void setmCallback(JoinDeviceFamilyCallback callback) {
		this.mCallback = callback;
	}

	private ArrayList<Group> mGroups;

	public JoinFamilyFragment1() {
	}

	/**
	 * Only the first element of groups is ever read; intent_join has to equal one of the JOIN_
	 * constants for initView to set the message and button.
	 */
	@SuppressLint("ValidFragment") public JoinFamilyFragment1(ArrayList<Group> groups, String intent_join) {
		this.mIntentJoin = intent_join;
		this.mGroups = groups;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_join_family_1,
				container, false);

		viewtitle_join_family = (ViewTitleBar) rootView
				.findViewById(R.id.viewtitle_join_family);
		imagev_find_family_1 = (ImageView) rootView
				.findViewById(R.id.imagev_find_family_1);
		tv_join_1_family = (TextView) rootView
				.findViewById(R.id.tv_join_1_family);
		tv_request_join_family = (TextView) rootView
				.findViewById(R.id.tv_request_join_family);
		tv_device_belonging=(TextView) rootView
				.findViewById(R.id.tv_device_belonging);
		
		// Must run after the findViewById calls above, since initView dereferences every view
		// field.
		initView();

		return rootView;
	}

	private void initView() {
		viewtitle_join_family.setCancleListen(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});

		LayoutParams layoutparams_find_family_1 = imagev_find_family_1
				.getLayoutParams();
		// Width and height are both taken from the screen width, keeping the image square; the
		// params are edited in place before the view is attached, so the first layout picks them
		// up.
		layoutparams_find_family_1.width = (int) (AndroidUtil
				.getScreenWidth(getActivity()) * IMAGE_SCALE);
		layoutparams_find_family_1.height = (int) (AndroidUtil
				.getScreenWidth(getActivity()) * IMAGE_SCALE);
		//申请正在审核中
		if (JOIN_IS_CHECKING.equals(mIntentJoin)) {
			// With a null or empty list the message text and group id are left unset, but the
			// button is still configured.
			if ( mGroups != null && mGroups.size() > 0) {
				tv_join_1_family.setText(R.string.apply_join_is_checking);
				mGorupid = mGroups.get(0).groupId;
			}
			tv_device_belonging.setVisibility(View.GONE);
			tv_request_join_family.setText(R.string.know);
			tv_request_join_family.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});

			//绑定的设备已经被其他家庭申请
		}else if (JOIN_HAD_ASSOCIATE.equals(mIntentJoin)) {
			if ( mGroups != null && mGroups.size() > 0) {
				tv_join_1_family.setText(R.string.apply_join_had_associate);
				mGorupid = mGroups.get(0).groupId;
			}
			tv_device_belonging.setVisibility(View.GONE);
			tv_request_join_family.setText(R.string.know);
			tv_request_join_family.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
			//点击申请加入家庭
		}else if (JOIN_GOTO_ASSOCIATE.equals(mIntentJoin)) {
			// This state keeps tv_device_belonging visible and the button's text from the layout,
			// and builds the message as the group name followed by the of_family string.
			if (mGroups != null && mGroups.size() > 0) {
				tv_join_1_family.setText(mGroups.get(0).groupName + getResources().getString(R.string.of_family));
				mGorupid = mGroups.get(0).groupId;
			}
			tv_request_join_family.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A tap before setmCallback does nothing; with no group loaded the callback
					// receives a null id.
					if (mCallback != null) {
						mCallback.joinDeviceFamily(mGorupid);
					}
				}
			});
			//家庭的人数已经满了
		}else if (JOIN_CONTACTS_FULL.equals(mIntentJoin)) {
			if ( mGroups != null && mGroups.size() > 0) {
				tv_join_1_family.setText(R.string.apply_join_contacts_full);
				mGorupid = mGroups.get(0).groupId;
			}
			tv_device_belonging.setVisibility(View.GONE);
			tv_request_join_family.setText(R.string.know);
			tv_request_join_family.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
			// 设备绑定的是自己的身份，不能再次加入家庭
		}else if (JOIN_BIND_SELF.equals(mIntentJoin)) {
			if ( mGroups != null && mGroups.size() > 0) {
				tv_join_1_family.setText(R.string.apply_join_bind_self);
				mGorupid = mGroups.get(0).groupId;
			}
			tv_device_belonging.setVisibility(View.GONE);
			tv_request_join_family.setText(R.string.know);
			tv_request_join_family.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
			
		}
	}

}
