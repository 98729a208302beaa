/*
 * Lets the user pick one of the supplied families to bind a device to, or create a new family
 * instead. initView wires the title, the bind and create buttons and a toggle for the selection
 * help panel, then fills the FlowRadioGroup with one RadioButton per Group. The checked button's
 * groupId is kept in selectGroupId, which the bind button hands to JoinFamilyCallback.bindFamily,
 * and the first group starts checked. Either button does nothing until setCallback has been
 * called.
 */
package com.midalor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.modle.Group;
import com.midalor.util.AndroidUtil;
import com.midalor.view.FlowRadioGroup;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class JoinFamilyFragment2 extends BaseFragment {
	private ViewTitleBar viewtitle_join_family;

	private FlowRadioGroup tagview_familys;

	/**
	 * Group id the bind button sends; it stays empty when no groups were supplied, so bindFamily
	 * then receives an empty string.
	 */
	private String selectGroupId = "";

	private static final float IMAGE_SCALE = 0.5f;

	private ImageView imagev_find_family_2;
	private TextView tv_join_select_family;
	private TextView tv_create_family;
	private LinearLayout ll_how_to_select_prompt;//选择设备的提示

	private LinearLayout ll_show_select;

	/**
	 * Starts false, so the first tap on ll_show_select shows the prompt and the next one hides it
	 * again.
	 */
	private boolean showPrompt = false;

	public interface JoinFamilyCallback {
		public void bindFamily(String familyID);

		public void createFamily();
	}

	private JoinFamilyCallback mCallback;

	public void setCallback(JoinFamilyCallback callback) {
		this.mCallback = callback;
	}

	private ArrayList<Group> mGroups;

	public JoinFamilyFragment2() {
	}

	/**
	 * The list is only read; with the no-argument constructor it stays null and no radio buttons
	 * are added.
	 */
	public JoinFamilyFragment2(ArrayList<Group> groups) {
		this.mGroups = groups;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_join_family_2,
				container, false);

		viewtitle_join_family = (ViewTitleBar) rootView
				.findViewById(R.id.viewtitle_join_family);
		imagev_find_family_2 = (ImageView) rootView
				.findViewById(R.id.imagev_find_family_2);
		LayoutParams layoutparams_find_family_2 = imagev_find_family_2
				.getLayoutParams();
		// The image is square at half the screen width, with both sides computed from the width.
		layoutparams_find_family_2.width = (int) (AndroidUtil
				.getScreenWidth(getActivity()) * IMAGE_SCALE);
		layoutparams_find_family_2.height = (int) (AndroidUtil
				.getScreenWidth(getActivity()) * IMAGE_SCALE);

		tv_join_select_family = (TextView) rootView
				.findViewById(R.id.tv_join_select_family);
		tv_create_family = (TextView) rootView
				.findViewById(R.id.tv_create_family);
		tagview_familys = (FlowRadioGroup) rootView
				.findViewById(R.id.tagview_familys);

		ll_show_select = (LinearLayout) rootView
				.findViewById(R.id.ll_show_select);
		ll_how_to_select_prompt = (LinearLayout) rootView
				.findViewById(R.id.ll_how_to_select_prompt);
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

		tv_join_select_family.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 绑定已有的家庭
				if (mCallback != null) {
					mCallback.bindFamily(selectGroupId);
				}
			}
		});

		tv_create_family.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 创建一个家庭，并将设备添加进去
				if (mCallback != null) {
					mCallback.createFamily();
				}
			}
		});

		ll_show_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 显示或隐藏选择提示
				if (showPrompt) {
					ll_how_to_select_prompt.setVisibility(View.GONE);
					showPrompt = false;
				} else {
					ll_how_to_select_prompt.setVisibility(View.VISIBLE);
					showPrompt = true;
				}

			}
		});

		int i=0;
		if (mGroups != null && mGroups.size() > 0) {
			// Removes any children the group already holds, so only the generated buttons remain.
			tagview_familys.removeAllViews();

			for (final Group group : mGroups) {
				RadioButton rb = new RadioButton(getActivity());
				// A non-empty groupId becomes the view id, so it must be decimal integer text or
				// Integer.valueOf throws NumberFormatException; an empty id keeps the view's
				// default id.
				if(!TextUtils.isEmpty(group.groupId)){
					rb.setId(Integer.valueOf(group.groupId));
				}
				
				rb.setPadding(AndroidUtil.dipToPx(getActivity(), 8),
						AndroidUtil.dipToPx(getActivity(), 6),
						AndroidUtil.dipToPx(getActivity(), 8),
						AndroidUtil.dipToPx(getActivity(), 6));// 设置padding值
				rb.setBackgroundResource(R.drawable.selector_gray_yelloy_bg);
				rb.setText(group.groupName+getResources().getString(R.string.of_family));
				// Only a change to checked writes selectGroupId; changes to unchecked are ignored.
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							selectGroupId = group.groupId;
						}

					}
				});

				tagview_familys.addView(rb);

				// 默认选中第一个家庭
				if (i==0) {
					rb.setChecked(true);
					selectGroupId = group.groupId;
				}
				i++;
				
				// With the button drawable removed, no radio indicator is drawn and only the text
				// and background resource show.
				rb.setButtonDrawable(null);

			}

		}

	}

}
