/*
 * Shows a full-width, content-height popup with three radio buttons and forwards each tap to an
 * OnListenPopCallback as the tapped button's resource id. The popup itself is the click listener
 * for all three buttons, wired in initView after the layout is inflated. Tapping a button does not
 * dismiss the popup; the back key does. A null activity makes the constructor return before
 * anything is inflated.
 */
package com.midalor.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.midalor.R;

public class PopupwindowBabyCareOption extends PopupWindow implements
		View.OnClickListener {

	private static final String TAG = "PopupwindowBabyCareOption";
	private View contentView; // popupwindow view
	private LayoutInflater myInflater;

	private RadioButton raidob_baby_care_set;
	private RadioButton raidob_baby_care_footprint;
	private RadioButton raidob_baby_care_notice;

	public PopupwindowBabyCareOption(Activity activity) {
		super();
		if (activity == null) {
			return;
		}
		myInflater = LayoutInflater.from(activity);
		contentView = myInflater.inflate(R.layout.pop_baby_care_option, null);
		setContentView(contentView);
		initView();

		// 设置SelectPicPopupWindow弹出窗体的宽
		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		setFocusable(true);
		// 设置点击自动消失
		setOutsideTouchable(true);
		// 刷新
		update();

		// 按返回键时关闭弹出框
		contentView.setFocusable(true);
		// Focus in touch mode lets the content view receive the back key. Returning false lets the
		// event carry on after the dismiss.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});
	}

	// 初始化控件
	private void initView() {
		raidob_baby_care_set = (RadioButton) contentView.findViewById(R.id.raidob_baby_care_set);
		raidob_baby_care_footprint = (RadioButton) contentView.findViewById(R.id.raidob_baby_care_footprint);
		raidob_baby_care_notice = (RadioButton) contentView.findViewById(R.id.raidob_baby_care_notice);
		raidob_baby_care_set.setOnClickListener(this);
		raidob_baby_care_footprint.setOnClickListener(this);
		raidob_baby_care_notice.setOnClickListener(this);
	}

	private OnListenPopCallback mCallback;

	public void setOnListenPopCallback(OnListenPopCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View view) {
		// The matched id itself is passed to the callback, so callers compare it against the same
		// R.id constants. Clicks from other views fall to default and are ignored, and so are all
		// taps while no callback is set.
		int id = view.getId();
		switch (id) {
		case R.id.raidob_baby_care_set: // 设备设置
			if (mCallback != null) {
				mCallback.onClickListenCallBack(R.id.raidob_baby_care_set);
			}
			break;
		case R.id.raidob_baby_care_footprint: // 足迹
			if (mCallback != null) {
				mCallback.onClickListenCallBack(R.id.raidob_baby_care_footprint);
			}
			break;
		case R.id.raidob_baby_care_notice: // 通知消息
			if (mCallback != null) {
				mCallback.onClickListenCallBack(R.id.raidob_baby_care_notice);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set through setOnListenPopCallback; it receives the R.id of the tapped radio button.
	 */
	public interface OnListenPopCallback {
		public void onClickListenCallBack(int id);
	}

}
