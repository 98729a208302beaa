package com.midalor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 * 
 */
public class ToastUtil {

	/**
	 * A toast shows either short (about 2 s) or long (about 3.5 s), so durations of 3000 ms and
	 * more show long and shorter ones, 0 included, show short.
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId must be a string resource.
	 */
	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}
}
