/*
 * Shows the baby listening screen by inflating its layout, with no further logic.
 */
package com.midalor.activity;

import android.os.Bundle;

import com.midalor.R;

/**
 * 宝宝倾听界面
 *
 */
public class BabyListenActivity extends BaseActivity  {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_listen_layout);
		
		
		
	}

}
