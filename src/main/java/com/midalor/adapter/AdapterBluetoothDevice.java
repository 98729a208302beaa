/*
 * Shows a list of strings as rows, each with a text label and a link-state icon, and reuses
 * inflated rows through a holder kept in the view tag. One adapter-wide flag, set by select,
 * decides whether the icon shows, so every row shares the same icon state. setData swaps the
 * backing list in place.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.util.LogUtil;

import java.util.ArrayList;

public class AdapterBluetoothDevice extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> list;
	private static final String TAG = "AdapterBluetoothDevice";
	/**
	 * Sets the icon state for all rows at once: 0 shows the icon, -1 hides it, and any other value
	 * leaves each row's icon visibility as it already was.
	 */
	private int select = -1;
	public AdapterBluetoothDevice(Context context,ArrayList<String> list){
		this.context=context;
		this.list=list;
		mInflater = LayoutInflater.from(this.context);  
	}
	/**
	 * Only swaps the reference, so the list redraws only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<String> mList){
		list = mList;
	}
	@Override
	public int getCount() {
		LogUtil.d(TAG, "list.size() = "+(list == null ? 0 : list.size()));
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold temp_ViewHold;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bluetooth_device_adapter, null);
			temp_ViewHold = new ViewHold();
			temp_ViewHold.holdTextView = (TextView) convertView.findViewById(R.id.tv_bluetooth_device);
			temp_ViewHold.holdImageView = (ImageView) convertView.findViewById(R.id.img_link_state);
			convertView.setTag(temp_ViewHold);
		} else {
			temp_ViewHold = (ViewHold) convertView.getTag();
		}
		
		// Reads the list without a null check; getCount returns 0 for a null list, which keeps
		// getView from being asked for a row in that case.
		temp_ViewHold.holdTextView.setText(list.get(position));
		if(select == 0){
			temp_ViewHold.holdImageView.setVisibility(View.VISIBLE);
		}else if(select == -1){
			temp_ViewHold.holdImageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHold {
		TextView holdTextView;
		ImageView holdImageView;
	}
	public void select(int i){
		select = i;
	}
}
