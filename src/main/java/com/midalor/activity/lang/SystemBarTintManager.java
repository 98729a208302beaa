/*
 * Puts a view as tall as the status bar at the top of the window's decor view, so a colour or
 * drawable shows behind a translucent status bar. Enabling it only toggles its visibility, and the
 * resource call sets its background.
 */
package com.midalor.activity.lang;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在窗口顶部状态栏的位置放一块与状态栏同高的色块（用于半透明状态栏）
 */
public class SystemBarTintManager {
	private View mStatusBarTintView;

	/**
	 * The tint view is added to the window's decor, hidden until setStatusBarTintEnabled(true).
	 */
	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// Reads the height from the platform's own dimension. If the lookup finds nothing, the
		// height stays 0 and the tint view takes no space.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = activity.getResources().getDimensionPixelSize(resourceId);
		}
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		decorView.addView(mStatusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** A colour or drawable resource. */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
