/*
 * Base activity that hides the window title, logs each lifecycle callback through LogUtil, and
 * keeps the activity registered with the MyApplication instance from onStart until onDestroy. It
 * also calls HeremiCommonConstants.init with the activity on every resume. It holds a helper that
 * can make the status bar translucent and tint it on API 19 and above. Subclasses must call each
 * super method so that registration and removal still happen.
 */
package com.midalor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.midalor.R;
import com.midalor.activity.lang.SystemBarTintManager;
import com.midalor.application.MyApplication;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.LogUtil;

/**
 * Activity的基类
 * 
 * 
 */
public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so that it runs before a subclass's setContentView,
        // because Android rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.d(TAG, "onCreate().excute");
        if (savedInstanceState != null) {
            LogUtil.d(TAG, "onCreate().savedInstanceState = "
                    + savedInstanceState);
        }
    }

    @SuppressWarnings("unused")
    private void initTitleBg() {
        // FLAG_TRANSLUCENT_STATUS and the tint both need API 19, so on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.simin_title_bar_bg);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit with OR or AND-NOT and leaves the other
        // window flags as they are; the changed params take effect through setAttributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart().excute");

        // 将活动添加至活动管理器
        MyApplication app = MyApplication.getApp();
        // Runs on every start, including after onRestart; addActivity keeps one entry per activity,
        // and onDestroy removes it.
        app.addActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG, "onRestart().excute");

    }

    @Override
    protected void onResume() {
        super.onResume();
        HeremiCommonConstants.init(this);
        LogUtil.d(TAG, "onResume().excute");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause().excute");

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop().excute");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy().excute");

        // 将活动从管理器移除
        MyApplication app = MyApplication.getApp();
        app.removeActivity(this);
    }

}
