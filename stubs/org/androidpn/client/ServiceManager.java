// Stand-in for the androidpn push client (org.androidpn.client.ServiceManager), not served by any registry reached here.
package org.androidpn.client;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push service.
 */
public class ServiceManager {

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * The icon of the notifications that push messages show, kept in the client's preferences.
	 */
	public void setNotificationIcon(int iconId) {
		context.getSharedPreferences(NotificationService.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putInt(NotificationService.NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}
