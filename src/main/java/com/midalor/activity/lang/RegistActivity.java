/*
 * Registration screen that hosts the phone-number entry fragment, supplied to the base activity
 * through createFragment.
 */
package com.midalor.activity.lang;

import android.support.v4.app.Fragment;

import com.midalor.fragment.regist.RegistWritePhoneFragment;

public class RegistActivity extends BaseFragmentActivity {
	

	@Override
	public Fragment createFragment() {
		return new RegistWritePhoneFragment();
	}
}
