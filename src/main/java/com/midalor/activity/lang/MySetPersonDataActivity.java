/*
 * Personal-data screen that hosts the personal-data settings fragment. In initData it reads the
 * serializable "info" extra from its launching intent into the User that getUserInfo returns.
 */
package com.midalor.activity.lang;

import android.support.v4.app.Fragment;

import com.midalor.fragment.myset.MySetPersonDataSetFragment;
import com.midalor.modle.User;

public class MySetPersonDataActivity extends BaseFragmentActivity {
	private User userInfo;
	public User getUserInfo() {
		return userInfo;
	}
	@Override
	public Fragment createFragment() {
		return new MySetPersonDataSetFragment();
	}
	@Override
	protected void initData() {
		userInfo = (User)getIntent().getSerializableExtra("info");
	}

}
