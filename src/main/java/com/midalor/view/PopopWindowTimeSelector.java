/*
 * Inflates a time-selection layout into a full-width, content-height popup and fills three
 * PickerView columns with zero-padded number strings. The constructor inflates the view first,
 * then initView looks up the widgets and loads the pickers, and only then are the window size,
 * focus, outside-touch and back-key behaviour set. initView finds every widget through
 * contentView, so it can only run after the layout has been inflated. A null activity makes the
 * constructor return before anything is inflated or configured, so the popup has no content.
 */
package com.midalor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择Popupwindow
 */
public class PopopWindowTimeSelector extends PopupWindow {

	private static final String TAG = "PopopWindowTimeSelector";
	private View contentView; // popupwindow view
	private LayoutInflater myInflater;

	private TextView tv_selector_time_cancel;
	private TextView tv_selector_time_complete;
	private TextView tv_selector_time;
	
	private PickerView pickv_morning_or_afternoon;
	private PickerView pickv_hour;
	private PickerView pickv_minute;
	
	public PopopWindowTimeSelector(Activity activity) {
		super();
		if (activity == null) {
			return;
		}
		myInflater = LayoutInflater.from(activity);
		contentView = myInflater.inflate(R.layout.pop_time_selector_layout, null);
		setContentView(contentView);
		// Runs after setContentView because every findViewById in initView goes through
		// contentView.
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
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(colorDrawable);

		// 按返回键时关闭弹出框
		contentView.setFocusable(true);
		// The content view must be focusable in touch mode to receive the back key at all. The
		// listener returns false, so the key event still goes on to other handlers after the
		// dismiss.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});
	}

	// 初始化控件
	private void initView() {
		tv_selector_time_cancel = (TextView) contentView.findViewById(R.id.tv_selector_time_cancel);
		tv_selector_time_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		tv_selector_time_complete = (TextView) contentView.findViewById(R.id.tv_selector_time_complete);
		tv_selector_time_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		tv_selector_time = (TextView) contentView.findViewById(R.id.tv_selector_time);
		
		
		pickv_morning_or_afternoon = (PickerView) contentView.findViewById(R.id.pickv_morning_or_afternoon);
		List<String> mor_af = new ArrayList<String>();
		// Fills this picker with 24 entries, "00" through "23". Values 0 to 9 get a leading zero,
		// so 5 becomes "05" and 12 stays "12".
		for (int i = 0; i < 24; i++) {
			if (i > 9) {
				mor_af.add(i + "");
			} else {
				mor_af.add("0" + i);
			}
		}
		pickv_morning_or_afternoon.setData(mor_af);
		
		
		pickv_hour = (PickerView) contentView.findViewById(R.id.pickv_hour);
		List<String> hour = new ArrayList<String>();
		// Fills 60 entries, "00" through "59", with the same padding rule as above.
		for (int i = 0; i < 60; i++) {
			if (i > 9) {
				hour.add(i + "");
			} else {
				hour.add("0" + i);
			}
		}
		pickv_hour.setData(hour);
		
		pickv_minute = (PickerView) contentView.findViewById(R.id.pickv_minute);
		List<String> minute = new ArrayList<String>();
		// The minute column gets the same 60 padded entries as the one above it.
		for (int i = 0; i < 60; i++) {
			if (i > 9) {
				minute.add(i + "");
			} else {
				minute.add("0" + i);
			}
		}
		pickv_minute.setData(minute);
	}

	
	
}
