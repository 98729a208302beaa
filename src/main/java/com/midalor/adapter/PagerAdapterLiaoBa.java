package com.midalor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * LiaoBa的页面适配器: one page per fragment, in the order of the list (online watches, chat records).
 */
public class PagerAdapterLiaoBa extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public PagerAdapterLiaoBa(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
