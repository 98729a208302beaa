/*
 * Application entry point. On process start it keeps a static reference to itself and its context,
 * opens the SQLite database, starts the push service when a token is stored, makes an app folder
 * on external storage, clears a leftover chat permission flag and initialises shared constants.
 * Static getters expose the instance, the context and a lazily built Volley queue. A list of
 * registered activities lets exit() finish them all at once.
 */
package com.midalor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.midalor.R;
import com.midalor.sqlite.MySqliteHelper;
import com.midalor.util.HeremiCommonConstants;
import com.midalor.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;

import org.androidpn.client.ServiceManager;

public class MyApplication extends Application {

	/**
	 * Set in onCreate; getApp falls back to a new instance only if it is called before that.
	 */
	private static MyApplication mAppApplication;

	private static Context appContext;
	public ArrayList<Activity> activityList;
	public SharedPreferences sp;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppApplication = this;
		appContext = getApplicationContext();
		MySqliteHelper help = new MySqliteHelper(getApplicationContext());
		// Opening the database here makes the helper create or upgrade the schema at startup
		// rather than on the first query.
		help.getReadableDatabase();

		sp = this.getSharedPreferences("preferences_key", Context.MODE_PRIVATE);

		// The push service starts only when the saved token is non-empty.
		if (!TextUtils.isEmpty(sp.getString("token", ""))) {
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.applogo);
			serviceManager.startService();
		}

		File file = new File("/sdcard/Heremi/");
		if (!file.exists()) {
			// mkdir creates only the last folder, so this depends on /sdcard already existing; its
			// result is not checked.
			file.mkdir();
		}

		clsLiaobaSp();

		HeremiCommonConstants.init(getApplicationContext());

	}

	/**
	 * 清除聊吧sp内容
	 */
	private void clsLiaobaSp() {
		// Example: a stored id of "17" removes "liaoba_if_allow_chat_17" and resets the id to "0".
		// A stored "0", or a missing flag, leaves both keys as they are.
		if (SharedPreferencesUtils.contains(this, "LIAOBA_CHAT_RECORDID")) {

			String recordID = (String) SharedPreferencesUtils.get(this, "LIAOBA_CHAT_RECORDID", "0");
			if ("0".equals(recordID)) {
				return;
			} else {
				if (SharedPreferencesUtils.contains(this, "liaoba_if_allow_chat_" + recordID)) {
					SharedPreferencesUtils.remove(this, "liaoba_if_allow_chat_" + recordID);
					SharedPreferencesUtils.put(this, "LIAOBA_CHAT_RECORDID", "0");
				}
			}
		}
	}

	public static MyApplication getApp() {
		if (mAppApplication == null) {
			mAppApplication = new MyApplication();
		}
		return mAppApplication;
	}

	/**
	 * The one Volley queue that the services, adapters and dialogs share, made on first use. It runs
	 * as long as the app does, so nothing stops it.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		MyApplication app = getApp();
		// synchronized keeps two threads from both building a queue.
		if (app.requestQueue == null) {
			app.requestQueue = Volley.newRequestQueue(appContext);
		}
		return app.requestQueue;
	}

	public static Context getContext() {
		return appContext;
	}

	public void addActivity(Activity acitivity) {
		if (activityList == null) {
			activityList = new ArrayList<Activity>();
		}
		// Duplicates are ignored, so exit finishes each activity once.
		if (!activityList.contains(acitivity)) {
			activityList.add(acitivity);
		}
	}

	public void removeActivity(Activity acitivity) {
		if (activityList == null) {
			activityList = new ArrayList<Activity>();
		}
		activityList.remove(acitivity);
	}

	public void clearActivity() {
		// Expects the list to exist; it is created lazily by addActivity or removeActivity, and
		// exit checks for null before calling this.
		activityList.clear();
	}

	public void exit() {
		// Any exception while finishing is printed and swallowed, so exit does not throw.
		try {
			if (activityList != null) {
				for (Activity activity : activityList) {
					if (activity != null) {
						activity.finish();
					}
				}
				clearActivity();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
