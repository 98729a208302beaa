package com.midalor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device chosen in the device list, as HomeActivity saves it in "preferences_key".
 */
public class SpUtil {

	private static SpUtil instance;
	private SharedPreferences sp;

	private SpUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(Constats.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
	}

	public static SpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SpUtil(context);
		}
		return instance;
	}

	/**
	 * 0 when no device has been chosen yet.
	 */
	public int getSelectedDeviceID() {
		return Integer.parseInt(sp.getString(UserInfo.LAST_DEVICE_ID, "0"));
	}

	public String getSelectedDeviceName() {
		return sp.getString(UserInfo.LAST_DEVICE_UERE_NAME, "");
	}
}
