/*
 * Shows notification records, each as a type icon, the warning text, and the date and time split
 * out of createDate. The four constants are the warning labels that getView matches against each
 * item's warn field to pick an icon. setData swaps the list and refreshes the view.
 */
package com.midalor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Notifcation;
import com.midalor.util.LogUtil;

import java.util.List;

public class AdapterNotificationList extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Notifcation> mList;
	private static final String TAG = "AdapterNotificationList";
	public static final String FENCEWARN = "电子栅栏";
	public static final String SOSWARN = "求救报警";
	public static final String LOWWARN = "低电报警";
	public static final String OFFWARN = "离线报警";
	public AdapterNotificationList(Activity mActivity, List<Notifcation> mList) {
		this.mList = mList;
		this.mInflater = LayoutInflater.from(mActivity);
	}
	/**
	 * Logs every item's warn before and after the list is assigned, then notifies; the list must
	 * not be null, since its size is read first.
	 */
	public void setData(List<Notifcation> mList){
		LogUtil.d(TAG, "list.size = "+mList.size());
		for (int i = 0; i < mList.size(); i++) {
			Notifcation item = mList.get(i);
			LogUtil.d(TAG, "   item.warn = "+item.warn);
		}
		this.mList = mList;
		for (int i = 0; i < this.mList.size(); i++) {
			Notifcation item = this.mList.get(i);
			LogUtil.d(TAG, "   item.warn = "+item.warn);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return mList != null && mList.size() > 0 ? mList.get(postion) : null;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int postion, View contentView, ViewGroup parent) {
		// Inflates a new row on every call and ignores contentView, which is why the ViewHolder
		// lint warning is suppressed.
		contentView = mInflater.inflate(R.layout.item_notification_layout_show, null);
		ImageView imagev_notice_type = (ImageView)contentView.findViewById(R.id.imagev_notice_type);
		TextView tv_notice_message =  (TextView)contentView.findViewById(R.id.tv_notice_message);
		TextView tv_notice_time =  (TextView)contentView.findViewById(R.id.tv_notice_time);
		TextView tvTime = (TextView)contentView.findViewById(R.id.tv_time);
		Notifcation item = mList.get(postion);
		// The fence label is matched as a substring, so any warn containing it gets the location
		// icon. The other labels must match exactly. A warn that matches nothing keeps the
		// layout's default image.
		if (!TextUtils.isEmpty(item.warn) &&  item.warn.indexOf(FENCEWARN) != -1){
			imagev_notice_type.setImageResource(R.drawable.notice_location);
		}else if(SOSWARN.equals(item.warn)){
			imagev_notice_type.setImageResource(R.drawable.notice_sos);
		}else if (LOWWARN.equals(item.warn)){//低电报警
			imagev_notice_type.setImageResource(R.drawable.notice_electric);
		}else if(OFFWARN.equals(item.warn)){
			imagev_notice_type.setImageResource(R.drawable.notice_off_line);
		}
		tv_notice_message.setText(item.warn);
		// createDate must contain a space: the text before the first space goes to the date view
		// and the next piece to the time view, so "D T" shows D and T.
		String[] split = item.createDate.split(" ");
		tv_notice_time.setText(split [0]);
		tvTime.setText(split[1]);
		return contentView;
	}

}
