/*
 * Renders settings entries as rows with a title, a left icon and a right arrow button, each taken
 * from a resource id stored on a MySetItem. Rows are inflated once and then recycled through a
 * holder kept in the view tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.MySetItem;

import java.util.ArrayList;

public class AdapterMySetItem extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<MySetItem> mList;

	public AdapterMySetItem(Activity mActivity, ArrayList<MySetItem> mList) {
		this.mActivity = mActivity;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows, so getView is never asked for a
		// position in either case.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		// Returns null instead of throwing when the list is null or empty; an out-of-range index
		// on a non-empty list still throws from List.get.
		return mList != null && mList.size() > 0 ? mList.get(postion) : null;
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View contentView, ViewGroup parent) {
		ViewHold temp_ViewHold;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.item_set_layout, null);
			temp_ViewHold = new ViewHold();
			temp_ViewHold.holdTextView = (TextView) contentView.findViewById(R.id.tv_item_set_title);
			temp_ViewHold.holdImageView = (ImageView) contentView.findViewById(R.id.imagev_item_set_icon);
			temp_ViewHold.holdImageBtn = (ImageButton) contentView.findViewById(R.id.imagev_item_set_right_arrow);
			contentView.setTag(temp_ViewHold);
		} else {
			temp_ViewHold = (ViewHold) contentView.getTag();
		}
		MySetItem item = mList.get(postion);
		// The three fields are resource ids, not text or drawables, so each one is resolved
		// through the activity's resources on every bind.
		temp_ViewHold.holdTextView.setText(mActivity.getResources().getString(item.mStringResid));
		temp_ViewHold.holdImageView.setImageDrawable(mActivity.getResources().getDrawable(item.mImageResId));
		temp_ViewHold.holdImageBtn.setImageDrawable(mActivity.getResources().getDrawable(item.mImagebtnResId));
		return contentView;
	}

	class ViewHold {
		TextView holdTextView;
		ImageView holdImageView;
		ImageButton holdImageBtn;
	}
}
