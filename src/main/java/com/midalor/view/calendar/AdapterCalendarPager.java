package com.midalor.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历翻页：页数不限，第position页显示views[position % views.length]，几个视图轮流使用
 */
public class AdapterCalendarPager<V extends View> extends PagerAdapter {
	private V[] views;

	public AdapterCalendarPager(Context context, V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A view still attached for a page that is leaving is moved to the new page.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/** The views are reused, so a page that leaves keeps its view until it is needed again. */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
