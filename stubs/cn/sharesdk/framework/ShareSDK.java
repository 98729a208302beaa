// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), not served by any registry reached here.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * The share platforms by name. The stand-in shares through Android's share chooser, which needs no
 * start or stop.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}

	public static void stopSDK(Context context) {
	}
}
