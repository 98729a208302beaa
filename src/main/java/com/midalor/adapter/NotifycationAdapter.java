/*
 * Fills one list row per stored notice. The push type picks an icon and a message string, and the
 * saved date and time are joined below them.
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
import com.midalor.modle.Notifications;
import com.midalor.util.UserInfo;

import java.util.List;

/**
 * 通知列表: the notices NotificationDao keeps, with an icon and a text by push type (UserInfo's
 * 30001-30005) and the date and time the notice came.
 */
public class NotifycationAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Notifications> mList;

	public NotifycationAdapter(Context context, List<Notifications> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested.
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
		// Rows are reused, and a recycled row keeps its old icon and text, so every branch below
		// sets both.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.item_notification_layout, parent, false);
		}
		ImageView ivIcon = (ImageView) contentView.findViewById(R.id.imagev_notification_icon);
		TextView tvContent = (TextView) contentView.findViewById(R.id.tv_notification_content);
		TextView tvTime = (TextView) contentView.findViewById(R.id.tv_notification_time);
		Notifications item = mList.get(position);
		String type = item.getType();
		// equals is called on the constant, so a null type is never dereferenced and ends in the
		// final branch.
		if (UserInfo.LOW_POWEN.equals(type)) {
			ivIcon.setImageResource(R.drawable.notice_electric);
			tvContent.setText(R.string.notify_low_ele);
		} else if (UserInfo.OUT_FENCE.equals(type)) {
			ivIcon.setImageResource(R.drawable.notice_location);
			tvContent.setText(R.string.notify_levea_weilan);
		} else if (UserInfo.IN_FENCE.equals(type)) {
			ivIcon.setImageResource(R.drawable.notice_location);
			tvContent.setText(R.string.notify_enter_weilan);
		} else if (UserInfo.SOS.equals(type)) {
			ivIcon.setImageResource(R.drawable.notice_sos);
			tvContent.setText(R.string.notify_sos);
		} else if (UserInfo.OFF_LINE.equals(type)) {
			ivIcon.setImageResource(R.drawable.notice_off_line);
			tvContent.setText(R.string.notify_logout);
		} else {
			// Another type shows the plain notice icon and no text.
			ivIcon.setImageResource(R.drawable.notice_remind);
			tvContent.setText("");
		}
		// Joins date and time with one space. The time is "14:05" style, as PushReceiver stores it
		// with the HH:mm pattern.
		tvTime.setText(item.getDate() + " " + item.getTime());
		return contentView;
	}
}
