package com.midalor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Device;

import java.util.List;

/**
 * 我的设备列表: a row per bound device with its name and watch number. Each row carries its
 * Device as its tag, which MySetDeviceSetFragment reads on a tap.
 */
public class DeviceSetAdapter extends BaseAdapter {
	private List<Device> mList;

	public DeviceSetAdapter(List<Device> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// No Context is passed in, so rows are inflated with the list's own.
		if (contentView == null) {
			contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_decvice, parent, false);
		}
		TextView tvName = (TextView) contentView.findViewById(R.id.my_watch_name);
		TextView tvNumber = (TextView) contentView.findViewById(R.id.my_watch_number);
		Device device = mList.get(position);
		// Falls back to the device code when no user name is set.
		if (TextUtils.isEmpty(device.userName)) {
			tvName.setText(device.deviceCode);
		} else {
			tvName.setText(device.userName);
		}
		tvNumber.setText(device.mobilePhone);
		contentView.setTag(device);
		return contentView;
	}
}
