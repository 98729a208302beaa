/*
 * Lists family members as contact rows and recycles inflated rows through a holder kept in the
 * view tag. Only each member's userName is written to the row.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.FamilyMember;

import java.util.ArrayList;

public class AdapterSetContactsParents extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<FamilyMember> mList;

	public AdapterSetContactsParents(Activity mActivity, ArrayList<FamilyMember> mList) {
		this.mActivity = mActivity;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		// Returns null for a null or empty list; an out-of-range index on a non-empty list still
		// throws.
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
			contentView = mInflater.inflate(R.layout.view_set_contacts_item, null);
			temp_ViewHold = new ViewHold();
			temp_ViewHold.holdTextView = (TextView) contentView.findViewById(R.id.tv_contacts_name);
			temp_ViewHold.holdImageView = (ImageView) contentView.findViewById(R.id.imagev_contacts_icon);
			contentView.setTag(temp_ViewHold);
		} else {
			temp_ViewHold = (ViewHold) contentView.getTag();
		}
		// Positions map straight onto list indices, matching getItemId, which returns the position
		// itself.
		FamilyMember item = mList.get(postion);
		temp_ViewHold.holdTextView.setText(item.userName);
		return contentView;
	}

	class ViewHold {
		TextView holdTextView;
		ImageView holdImageView;
	}
}
