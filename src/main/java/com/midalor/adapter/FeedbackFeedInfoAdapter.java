package com.midalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.R;
import com.midalor.modle.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈列表: each message is followed by its replies (childrens, at any depth), one row each with
 * its time and text. Replies show on the feedback_reply background.
 */
public class FeedbackFeedInfoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Feedback.Feedbacks> mList = new ArrayList<Feedback.Feedbacks>();
	/** Same size as mList: true where the row is a reply. */
	private List<Boolean> mReply = new ArrayList<Boolean>();

	public FeedbackFeedInfoAdapter(Activity activity, List<Feedback.Feedbacks> infos) {
		this.mInflater = LayoutInflater.from(activity);
		addAll(infos, false);
	}

	private void addAll(List<Feedback.Feedbacks> infos, boolean reply) {
		if (infos == null) {
			return;
		}
		for (Feedback.Feedbacks info : infos) {
			mList.add(info);
			mReply.add(reply);
			addAll(info.childrens, true);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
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
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.list_item_feedback_message_info, parent, false);
		}
		TextView tvTime = (TextView) contentView.findViewById(R.id.tv_month);
		TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		Feedback.Feedbacks info = mList.get(position);
		tvTime.setText(info.msg_time);
		tvMsg.setText(info.msg_content);
		tvMsg.setBackgroundResource(mReply.get(position) ? R.drawable.feedback_reply : R.drawable.feedback);
		return contentView;
	}
}
