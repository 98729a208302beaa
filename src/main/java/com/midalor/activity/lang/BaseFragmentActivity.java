/*
 * Hosts a title bar above a single fragment container. onCreate builds the layout, calls the
 * initData hook, then puts the subclass's createFragment result into fl_content under the tag
 * "guide_fragment". Subclasses configure the title bar's left (cancel) and right (sure) buttons
 * through setTitleBarCancleType, setTitleBarSureType and setTitleBarSure, which connect clicks to
 * onBackPressed or finish. Each instance registers with the application's activity list on start
 * and removes itself on destroy. The title-bar methods use the view looked up in onCreate, so they
 * work only after super.onCreate has run.
 */
package com.midalor.activity.lang;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.midalor.R;
import com.midalor.ViewTitleBar;
import com.midalor.application.MyApplication;

public abstract class BaseFragmentActivity extends FragmentActivity {

	protected static final String TAG = "BaseFragmentActivity";
	private ViewTitleBar myViewTitleBar;

	/**
	 * Left-button styles for setTitleBarCancleType; any other value leaves the button unchanged.
	 */
	public static final int CANCEL_TYPE_BACK = 1;
	public static final int CANCEL_TYPE_EXIT = 2;
	public static final int CANCEL_TYPE_HIDE = 3;

	/**
	 * Right-button styles for setTitleBarSureType; any other value leaves the button unchanged.
	 */
	public static final int SURE_TYPE_HIDE = 4;
	public static final int SURE_TYPE_CLICK = 5;
	public static final int SURE_TYPE_CLICK_NEW_ACTIVITY= 6;
	public static final int SURE_TYPE_CLICK_HELP = 7;
	public static final int SURE_TYPE_NOT_CLICKABLE  = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_set_layout_lang);

		myViewTitleBar = (ViewTitleBar) findViewById(R.id.viewtitle_my_set);
		// Called before the fragment is created, so subclass state such as a service is ready for
		// it.
		initData();
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the framework has already restored the fragment under this tag. Reusing
		// it keeps its state instead of replacing it with a fresh instance.
		Fragment fragment = fm.findFragmentByTag("guide_fragment");
		if(fragment == null ){
			// 由子类创建要显示的fragment
			fragment = createFragment();
		}
		fm.beginTransaction().replace(R.id.fl_content, fragment, "guide_fragment").commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 将活动添加至活动管理器, so that exit() closes these screens too
		MyApplication.getApp().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onStart, so the application's list does not keep a
		// destroyed activity.
		MyApplication.getApp().removeActivity(this);
	}
	
	private void initTitleBg(){
		// 添加背景
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.simin_title_bar_bg);
		}
	}
	
	/**
	 * TargetApi only silences lint, so callers must check the version first, as initTitleBg does.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit and AND with its complement clears only that bit;
			// all other window flags are kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changes to the flags take effect only once the attributes are written back.
		win.setAttributes(winParams);
	}


	/**
	 * Hook run in onCreate before createFragment; the default does nothing.
	 */
	protected void initData(){}

	/**
	 * 修改标题栏的标题
	 * @param title
	 */
	public void setTitle(String title) {
		myViewTitleBar.setTitle(title);
	}

	/**
	 * Returning true lets the right-hand button go back after the callback; false keeps the
	 * screen. The cancel-button overload ignores the return value.
	 */
	public interface SureTitleClickListener{
		boolean onClick();
	}

	/**
	 * 设置titleBar左边的图片样式
	 * @param style
	 */
	public void setTitleBarCancleType(int style,final SureTitleClickListener listener){
		switch (style) {
		case CANCEL_TYPE_BACK:
			myViewTitleBar.setImagev_title_cancle(R.drawable.nav_back);
			myViewTitleBar.setLeftImageVisible(View.VISIBLE);
			myViewTitleBar.setCancleListen(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Here the listener is optional and its result is ignored; going back always
					// follows.
					if (listener!=null) {
						listener.onClick();
					}
					// onBackPressed pops the fragment back stack first, so it returns to the
					// previous fragment before leaving the activity.
					onBackPressed();
				}
			});
			break;
		case CANCEL_TYPE_EXIT:
			myViewTitleBar.setImagev_title_cancle(R.drawable.nav_cancel);
			myViewTitleBar.setLeftImageVisible(View.VISIBLE);
			myViewTitleBar.setCancleListen(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener!=null) {
						listener.onClick();
					}
					// finish closes the activity regardless of any fragments on the back stack.
					finish();
				}
			});
			break;
		case CANCEL_TYPE_HIDE:
			myViewTitleBar.setLeftImageVisible(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置titleBar左边的图片样式
	 * @param style
	 */
	public void setTitleBarCancleType(int style){
		switch (style) {
		case CANCEL_TYPE_BACK:
			myViewTitleBar.setImagev_title_cancle(R.drawable.nav_back);
			myViewTitleBar.setLeftImageVisible(View.VISIBLE);
			myViewTitleBar.setCancleListen(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onBackPressed();
				}
			});
			break;
		case CANCEL_TYPE_EXIT:
			myViewTitleBar.setImagev_title_cancle(R.drawable.nav_cancel);
			myViewTitleBar.setLeftImageVisible(View.VISIBLE);
			myViewTitleBar.setCancleListen(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
				}
			});
			break;
		case CANCEL_TYPE_HIDE:
			myViewTitleBar.setLeftImageVisible(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置titleBar右边的图片或者文字
	 * @param type
	 */
	public void setTitleBarSureType(int type,final SureTitleClickListener listener) {
		switch (type) {
		case SURE_TYPE_HIDE:
			myViewTitleBar.setSureDisable(true);
			break;
		case SURE_TYPE_CLICK:
			myViewTitleBar.setSureText(getResources().getString(R.string.my_set_sure));
			myViewTitleBar.setSureListen(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// This type needs a non-null listener: true goes back, false stays on the
					// screen.
					if (listener.onClick()) {
						onBackPressed();
					}
				}
			});
			break;
		case SURE_TYPE_CLICK_NEW_ACTIVITY:
			myViewTitleBar.setSureImageViewDrawable(R.drawable.nav_add);
			myViewTitleBar.setSureListen(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener.onClick()) {
						onBackPressed();
					}

				}
			});
			break;
		case SURE_TYPE_CLICK_HELP:
			String help = getResources().getString(R.string.add_watch_help);
			myViewTitleBar.setSureText(help);
			myViewTitleBar.setSureListen(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener.onClick()) {
						onBackPressed();
					}
				}
			});
			break;
		case SURE_TYPE_NOT_CLICKABLE:

			// Greys the text and installs an empty listener, which replaces any earlier one so
			// taps do nothing.
			myViewTitleBar.setSureTextColor(getResources().getColor(R.color.btn_not_clickAble));
			myViewTitleBar.setSureListen(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 设置标题栏右边的图片按钮
	 * @param resId
	 * @param listener
	 */
	public void setTitleBarSure(int resId,final SureTitleClickListener listener){
		myViewTitleBar.setSureImageViewDrawable(resId);
		myViewTitleBar.setSureListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as setTitleBarSureType: a true result goes back.
				if (listener.onClick()) onBackPressed();
			}
		});
	}

	/**
	 * 设置标题栏的显示按钮
	 * @param text
	 * @param listener
	 */
	public void setTitleBarSure(String text,final SureTitleClickListener listener){
		myViewTitleBar.setSureText(text);
		myViewTitleBar.setSureListen(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener.onClick()) { onBackPressed();};
			}
		});
	}

	/**
	 * Supplies the first fragment; called only when no fragment was restored under the
	 * "guide_fragment" tag.
	 */
	public abstract Fragment createFragment();

}
