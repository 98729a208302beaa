/*
 * Hosts the feedback flow on BaseFragmentActivity, with FeedbackGuideFragment as its first
 * fragment.
 */
package com.midalor.activity.lang;

import android.support.v4.app.Fragment;

import com.midalor.fragment.feedback.FeedbackGuideFragment;

public class FeedbackActivity extends BaseFragmentActivity {

	@Override
	public Fragment createFragment() {
		return new FeedbackGuideFragment();
	}

}
