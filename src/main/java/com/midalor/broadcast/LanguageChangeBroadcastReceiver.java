/*
 * Logs and calls the application's exit whenever it receives a broadcast, so the app shuts down
 * instead of continuing.
 */
package com.midalor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midalor.application.MyApplication;
import com.midalor.util.LogUtil;

public class LanguageChangeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("LanguageChangeBroadcastReceiver", "退出程序");
		MyApplication.getApp().exit();
	}
}
