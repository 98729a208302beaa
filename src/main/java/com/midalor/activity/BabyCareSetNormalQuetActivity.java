/*
 * Shows a static baby care question screen; onCreate only inflates its layout.
 */
package com.midalor.activity;

import android.os.Bundle;

import com.midalor.R;

public class BabyCareSetNormalQuetActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_care_question_layout);
	}
	
}
