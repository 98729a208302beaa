package com.midalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.R;

/**
 * 下拉加载的ListView：在顶部下拉到头部完全露出后松开，回调toRefresh，加载完调用onRefreshFinished
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void toRefresh();
	}

	// The header moves by 1/1.8 of the finger's move.
	private static final float OFFSET_RADIO = 1.8f;

	private OnRefreshListener mOnRefreshListener;
	// The header's visible part is the height of mHeaderContainer; its text sits at the bottom.
	private View mHeaderContainer;
	private TextView txtHeadTip;
	private int mHeaderHeight;
	private boolean mRefreshing = false;
	private float mLastY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.head_cus_listview, null);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		txtHeadTip = (TextView) mHeaderContainer.findViewById(R.id.txtHeadTip);
		mHeaderHeight = txtHeadTip.getLayoutParams().height;
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Hides the header once the load that toRefresh started has come in. */
	public void onRefreshFinished() {
		mRefreshing = false;
		txtHeadTip.setText(R.string.down_load);
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down taken by a row's child never reaches here, so the first move sets the start.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				txtHeadTip.setText(getHeaderHeight() > mHeaderHeight ? R.string.loosen_load : R.string.down_load);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight && mOnRefreshListener != null) {
					// Pulled past the whole header: it stays shown until onRefreshFinished.
					mRefreshing = true;
					txtHeadTip.setText(R.string.loading);
					setHeaderHeight(mHeaderHeight);
					mOnRefreshListener.toRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}
}
