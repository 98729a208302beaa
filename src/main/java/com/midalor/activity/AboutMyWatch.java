/*
 * Shows the static "about my watch" screen, whose only behaviour is the title bar's left icon,
 * which closes the activity.
 */
package com.midalor.activity;

import android.os.Bundle;
import android.view.View;

import com.midalor.R;
import com.midalor.ViewTitleBar;

/**
 * 关于手表
 *
 */
public class AboutMyWatch extends BaseActivity {

	private ViewTitleBar viewtitle_about_watch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutmywatch_layout);
		viewtitle_about_watch = (ViewTitleBar)findViewById(R.id.viewtitle_about_watch);
		
		//标题栏左侧图标事件监听
		viewtitle_about_watch.setCancleListen(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
