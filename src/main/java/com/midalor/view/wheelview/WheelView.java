package com.midalor.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.midalor.view.PickerView;
import com.midalor.view.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器（年、月、日），画法和拖动沿用PickerView，项目来自NumericWheelAdapter
 */
public class WheelView extends PickerView {
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A shorter list keeps the current item if it still exists, else the last one is chosen,
	 * e.g. day 31 becomes 28 when February is picked.
	 */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			items.add(adapter.getItemText(i));
		}
		setData(items);
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCurrentItem(int index) {
		setSelected(index);
	}

	public int getCurrentItem() {
		return mCurrentSelected;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	@Override
	protected void onScrollStarted() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollFinished() {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
