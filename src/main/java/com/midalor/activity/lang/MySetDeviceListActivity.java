/*
 * Device-list screen whose only content is the device settings fragment, handed to the base
 * activity by createFragment.
 */
package com.midalor.activity.lang;

import android.support.v4.app.Fragment;

import com.midalor.fragment.myset.MySetDeviceSetFragment;

/**
 * 设备列表界面
 *
 */
public class MySetDeviceListActivity extends BaseFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new MySetDeviceSetFragment();
	}
}
