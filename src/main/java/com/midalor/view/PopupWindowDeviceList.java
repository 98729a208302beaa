/*
 * Shows a full-screen transparent popup that lists devices in a ListView and reports the tapped
 * Device through DeviceListSelectorCallback. The constructor keeps the caller's list, opens the
 * shared preferences, inflates the layout and calls initView. initView binds the inner adapter to
 * that same list, sizes the list panel to two-thirds of the screen width and makes the surrounding
 * area close the popup. Each row shows a red dot when a "<deviceId>,NOTICE_NEW" preference key
 * exists, the user name or else the device code, and an icon chosen by device model. A null
 * activity makes the constructor return before anything is inflated.
 */
package com.midalor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Device;
import com.midalor.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表PopupWindow
 */
public class PopupWindowDeviceList extends PopupWindow {

	private static final String TAG = "PopupWindowDeviceList";
	private View contentView; // popupwindow view
	private LayoutInflater myInflater;
	private LinearLayout ll_pop_home_device_list;
    private LinearLayout home_popup_ll_outside;
	private Activity mActivity;
	private ListView listv_pop_device_list;
	/**
	 * Replaced in the constructor by the caller's list. The adapter and the item-click handler
	 * then share that same list object.
	 */
	private List<Device> mList = new ArrayList<Device>();
	private AdapterDeviceList mAdapter;
	private SharedPreferences sp;

	public PopupWindowDeviceList(Activity activity, List<Device> list) {
		super();
		if (activity == null) {
			return;
		}
		mList = list;
		mActivity = activity;
		myInflater = LayoutInflater.from(activity);
		sp = activity.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);
		contentView = myInflater.inflate(R.layout.popupwindow_device_list, null);
		setContentView(contentView);
		
		// initView needs mList, mActivity, sp and contentView, so it runs only after all four are
		// assigned.
		initView();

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

	// 初始化控件
	private void initView() {
		listv_pop_device_list = (ListView)contentView.findViewById(R.id.listv_pop_device_list);
		mAdapter = new AdapterDeviceList(mActivity, mList);
		listv_pop_device_list.setAdapter(mAdapter);
		listv_pop_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the same list the adapter draws from, so the position maps directly
				// to the row on screen.
				Device device = mList.get(position);
				// Without a registered callback a tap does nothing, not even dismiss the popup.
				if(mCallback != null) {
					dismiss();
					mCallback.selectorCallback(device);
				}
			}
		});
		ll_pop_home_device_list = (LinearLayout) contentView.findViewById(R.id.ll_pop_home_device_list);
		// Sets the panel width to the screen width divided by 1.5, truncated to an int. For
		// example, a 1080-pixel-wide screen gives 720.
		ll_pop_home_device_list.getLayoutParams().width = (int)(AndroidUtil.getScreenWidth(mActivity)/1.5);
        // Taps outside the panel land on this full-screen container and close the popup.
        contentView.findViewById(R.id.home_popup_ll_outside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowDeviceList.this.dismiss();
			}
		});
	}


	/**
	 * An inner, non-static class, so getView can read the outer popup's preferences for the
	 * red-dot check.
	 */
	class AdapterDeviceList extends BaseAdapter {
		private Activity mActivity;
		private List<Device> mList;
		private LayoutInflater mInflater;

		public AdapterDeviceList(Activity activity, List<Device> list) {
			mActivity = activity;
			mList = list;
			mInflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is null or empty.
			return mList != null && mList.size() > 0 ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			Device device = mList.get(position);
			contentView = mInflater.inflate(R.layout.item_home_device_list, null);
			TextView tv_item_home_device_name = (TextView) contentView.findViewById(R.id.tv_item_home_device_name);
			ImageView imagev_home_device_icon = (ImageView) contentView.findViewById(R.id.imagev_home_device_icon);
			ImageView iv_device_item_red_dot = (ImageView) contentView.findViewById(R.id.iv_device_item_red_dot);
			//有新通知记录时显示红点
			if (sp.contains(device.deviceId+","+"NOTICE_NEW")) {
				// The notice flag for this device is present. INVISIBLE keeps the dot's space in
				// the row, while GONE would remove it.
				iv_device_item_red_dot.setVisibility(View.VISIBLE);
			} else {
				iv_device_item_red_dot.setVisibility(View.INVISIBLE);
			}
			// Falls back to the device code when userName is null or empty.
			if (TextUtils.isEmpty(device.userName)) {
				tv_item_home_device_name.setText(device.deviceCode);
			} else {
				tv_item_home_device_name.setText(device.userName);
			}
			// Compares deviceModel with the first four DEVICE_MODILE entries in order. A model
			// that matches none leaves the row layout's own icon in place.
			if (Device.DEVICE_MODILE[0].equals(device.deviceModel)) {
				imagev_home_device_icon.setImageResource(R.drawable.w7);
			} else if (Device.DEVICE_MODILE[1].equals(device.deviceModel)){
				imagev_home_device_icon.setImageResource(R.drawable.add_makebaka);
			} else if (Device.DEVICE_MODILE[2].equals(device.deviceModel)){
				imagev_home_device_icon.setImageResource(R.drawable.elect_w1s);
			} else if (Device.DEVICE_MODILE[3].equals(device.deviceModel)){
				imagev_home_device_icon.setImageResource(R.drawable.elect_w6);
			}
			
			return contentView;
		}

	}
	
	private DeviceListSelectorCallback mCallback;
	
	public void setCallback(DeviceListSelectorCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * The host registers this through setCallback; it receives the tapped Device after the popup
	 * is dismissed.
	 */
	public interface DeviceListSelectorCallback{
		public void selectorCallback(Device device);
	}
	
	
}
