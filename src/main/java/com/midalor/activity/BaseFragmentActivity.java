/*
 * Support-library FragmentActivity counterpart of the plain activity base. It hides the window
 * title, logs every lifecycle callback, registers the activity with the MyApplication instance in
 * onStart and removes it in onDestroy. Unlike the plain base, it does not call
 * HeremiCommonConstants.init on resume.
 */
package com.midalor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.midalor.application.MyApplication;
import com.midalor.util.LogUtil;

/**
 * FragmentActivity 的基类
 * 
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

    private static final String TAG = "BaseFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView in subclasses, which is why it follows
        // super.onCreate here; adding content first makes Android reject the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.d(TAG, "onCreate().excute");
        if (savedInstanceState != null) {
            LogUtil.d(TAG, "onCreate().savedInstanceState = "
                    + savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart().excute");

        // 将活动添加至活动管理器
        MyApplication app = MyApplication.getApp();
        // Runs on every start, including after onRestart; addActivity keeps one entry per activity.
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
        // Pairs with the addActivity call in onStart so that a destroyed activity does not stay
        // registered with the application.
        app.removeActivity(this);
    }

}
