/*
 * Shows a full-screen transparent popup holding a two-item menu; tapping an item dismisses the
 * popup and reports the tap to a registered BabyCareMenuCallbick. At construction it reads the
 * last selected device id from the shared preferences. The notice icon shows a red dot when a
 * "<deviceId>,NOTICE_MESSAGE" key exists. The notice item removes that key after reporting, so the
 * next menu built for the same device shows the plain icon. The callback is registered after
 * construction through setMenuCallback and is only read when an item is tapped.
 */
package com.midalor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.midalor.R;

/**
* 小孩关护顶部菜单
*/
public class PopupWindowBabyCareMenu extends PopupWindow {

	private static final String TAG = "PopupWindowBabyCareMenu";
	private View contentView; // popupwindow view
	private LayoutInflater myInflater;
	private Activity mActivity;
	private LinearLayout ll_baby_menu_foorprint;
	private LinearLayout ll_baby_menu_notice;
	private SharedPreferences sp;
	private String deviceId;
	
	public PopupWindowBabyCareMenu(Activity activity) {
		super();
		mActivity = activity;
		myInflater = LayoutInflater.from(activity);
		sp = activity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		deviceId = sp.getString("last_device_id", "");
		contentView = myInflater.inflate(R.layout.popupwindow_baby_care_menu, null);
		// The key joins the device id and the suffix with a comma, so device "123" checks
		// "123,NOTICE_MESSAGE". Only the key's presence matters, not its value. The icon is picked
		// once here and is not refreshed while the popup stays open.
		if (sp.contains(deviceId + "," + "NOTICE_MESSAGE")) {
			((ImageView)contentView.findViewById(R.id.iv_notice_icon)).setImageResource(R.drawable.care_notice_red_dot);
		} else {
			((ImageView)contentView.findViewById(R.id.iv_notice_icon)).setImageResource(R.drawable.care_notice);
		}
		setContentView(contentView);

		// 初始化控件
		ll_baby_menu_foorprint = (LinearLayout)contentView.findViewById(R.id.ll_baby_menu_foorprint);
		ll_baby_menu_foorprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses before calling the callback, so the callback runs with the popup
				// already closed.
				PopupWindowBabyCareMenu.this.dismiss();
				if (mCallback != null) {
					mCallback.onFootCallback();
				}
			}
		});
		
		// The popup fills the screen, so taps around the menu land on this root layout and close
		// it.
		contentView.findViewById(R.id.babycare_topright_popup_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindowBabyCareMenu.this.dismiss();
			}
		});
		
		ll_baby_menu_notice = (LinearLayout)contentView.findViewById(R.id.ll_baby_menu_notice);
		ll_baby_menu_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindowBabyCareMenu.this.dismiss();
				if (mCallback != null) {
					// The stored notice flag is removed only when a callback is registered. With
					// no callback, the tap just closes the popup and the red dot stays for next
					// time.
					mCallback.onNoticeCallback();
					// 移除记录
					sp.edit().remove(deviceId + "," + "NOTICE_MESSAGE").commit();
				}
			}
		});
		
		
		// 设置SelectPicPopupWindow弹出窗体的宽
		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		setHeight(WindowManager.LayoutParams.FILL_PARENT);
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

	
	private BabyCareMenuCallbick mCallback;
	
	public void setMenuCallback(BabyCareMenuCallbick callback) {
		mCallback = callback;
	}
	
	/**
	 * Implemented by the host screen and registered through setMenuCallback; each method is called
	 * once per tap, after the dismiss.
	 */
	public interface BabyCareMenuCallbick{
		/**
		 * 点击足迹图片
		 */
		public void onFootCallback();
		
		/**
		 * 点击通知的图标
		 */
		public void onNoticeCallback();
	}
}
