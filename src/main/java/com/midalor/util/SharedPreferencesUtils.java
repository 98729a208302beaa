package com.midalor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences file "preferences_key", the same file the rest of the
 * app opens with getSharedPreferences(Constats.SHARED_PREFERENCES_KEY).
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Constats.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * A Boolean is stored as a boolean, anything else as a String; a null value removes the key.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			editor.putString(key, (String) object);
		}
		editor.commit();
	}

	/**
	 * The type of defaultObject picks the getter: a Boolean reads a boolean, anything else a
	 * String.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = getSp(context);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}

	public static boolean contains(Context context, String key) {
		return getSp(context).contains(key);
	}

	public static void remove(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}
}
