/*
 * Handles one push broadcast at a time: it reads the type, device id and record id from the intent
 * extras and branches on the type. Per-device flags go into preferences under keys made of the
 * device id, a comma and a flag name. Status-bar notifications go through showNotification and
 * dialogs through showDialog, both with FLAG_ACTIVITY_NEW_TASK. A type that matches no branch
 * changes nothing.
 */
package com.midalor.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.midalor.activity.ApplyListActivity;
import com.midalor.activity.BabyCareNoticeActivity;
import com.midalor.activity.BabyChatActivity;
import com.midalor.activity.DialogActivity;
import com.midalor.modle.Notifications;
import com.midalor.sqlite.dao.NotificationDao;
import com.midalor.util.AndroidUtil;
import com.midalor.util.Constats;
import com.midalor.util.SharedPreferencesUtils;
import com.midalor.util.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.androidpn.client.NotificationService;

/**
 * 推送消息处理: the push service's SHOW_NOTIFICATION broadcast, by push type (UserInfo). A watch
 * notice is stored and marks the device; a voice message marks the chat; a join request, its answer
 * and a LiaoBa chat request open DialogActivity; a LiaoBa answer tells the waiting chat screen; a
 * system push keeps the address of the new activity.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The voice, notice, apply and system branches write their flags to this private file. The
		// LiaoBa branch writes through SharedPreferencesUtils instead.
		SharedPreferences sp = context.getSharedPreferences(Constats.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String type = intent.getStringExtra(Constats.NOTIFICATION_PUSH_TYPE);
		String deviceId = intent.getStringExtra(Constats.NOTIFICATION_DEVICEID);
		String recordId = intent.getStringExtra(Constats.NOTIFICATION_RECORDID);
		if (UserInfo.GET_VOICE.equals(type)) {
			// For example, device "7" gives the key "7," followed by NOTICE_VOICE. commit()
			// finishes writing before the notification is raised.
			sp.edit().putBoolean(deviceId + "," + UserInfo.NOTICE_VOICE, true)
					.putBoolean(deviceId + "," + UserInfo.NOTICE_NEW, true).commit();
			Intent chat = new Intent(context, BabyChatActivity.class);
			chat.putExtra(BabyChatActivity.INTENT_DEVICEID, deviceId);
			showNotification(context, intent, chat);
		} else if (Arrays.asList(UserInfo.LOW_POWEN, UserInfo.OUT_FENCE, UserInfo.IN_FENCE, UserInfo.SOS,
				UserInfo.OFF_LINE).contains(type)) {
			Notifications notice = new Notifications();
			notice.setUserId(sp.getString(UserInfo.USER_ID, ""));
			notice.setDeviceId(deviceId);
			notice.setNotificationId(intent.getStringExtra(Constats.NOTIFICATION_ID));
			notice.setType(type);
			notice.setDate(AndroidUtil.getCurrentDate());
			// Uses the 24-hour clock, so 2:05 pm is stored as "14:05".
			notice.setTime(new SimpleDateFormat("HH:mm").format(new Date()));
			// The notice is stored before the notification is raised, so the notice list already
			// holds it when the user taps through.
			NotificationDao.getInstants(context).addnotic(notice);
			sp.edit().putBoolean(deviceId + "," + UserInfo.NOTICE_NEW, true)
					.putBoolean(deviceId + "," + UserInfo.NOTICE_MESSAGE, true).commit();
			Intent notices = new Intent(context, BabyCareNoticeActivity.class);
			notices.putExtra(BabyCareNoticeActivity.INTENT_DEVICEID, deviceId);
			showNotification(context, intent, notices);
		} else if (UserInfo.APPLY.equals(type)) {
			// A single flag covers all apply requests; it is not keyed by device.
			sp.edit().putBoolean(UserInfo.NOTICE_APPLY, true).commit();
			Intent applies = new Intent(context, ApplyListActivity.class);
			applies.putExtra(ApplyListActivity.INTENT_GROPID, intent.getStringExtra(Constats.NOTIFICATION_GROUPID));
			showNotification(context, intent, applies);
			// A join request both posts a notification and opens the manager's dialog right away.
			showDialog(context, intent, DialogActivity.INTENT_MANGER);
		} else if (UserInfo.APPLY_AGREE.equals(type) || UserInfo.APPLY_REFUSE.equals(type)) {
			showDialog(context, intent, DialogActivity.INTENT_MEMBER);
		} else if (UserInfo.LIAOBA_CHAT_APPLY.equals(type)) {
			showDialog(context, intent, DialogActivity.INTENT_LIAOBA_CHAT_APPLY);
		} else if (UserInfo.LIAOBA_CHAT_CONNECTION_ADOPT.equals(type)
				|| UserInfo.LIAOBA_CHAT_CONNECTION_FAIL.equals(type)) {
			// LiaoBaChatActivity waits for this key of its record.
			SharedPreferencesUtils.put(context, "liaoba_if_allow_chat_" + recordId,
					UserInfo.LIAOBA_CHAT_CONNECTION_ADOPT.equals(type));
			// For example, record "42" with an adopt answer sets liaoba_if_allow_chat_42 to true
			// and LIAOBA_CHAT_RECORDID to "42"; a fail answer sets the first key to false instead.
			SharedPreferencesUtils.put(context, "LIAOBA_CHAT_RECORDID", recordId);
		} else if (UserInfo.SYSTEM_PUSH.equals(type)) {
			// HomeActivity shows the activity whose address equals this one.
			sp.edit().putString(UserInfo.ACTIVITY_URL, intent.getStringExtra(Constats.NOTIFICATION_URI)).commit();
		}
	}

	/**
	 * The status-bar notification, under the id the screen that clears it cancels: device id plus
	 * push type. Tapping it opens that screen.
	 */
	private void showNotification(Context context, Intent push, Intent screen) {
		// Both extras are parsed as decimal integers and added, so device "7" and type "30001"
		// give 30008. A missing or non-numeric extra throws NumberFormatException.
		int id = Integer.valueOf(push.getStringExtra(Constats.NOTIFICATION_DEVICEID))
				+ Integer.valueOf(push.getStringExtra(Constats.NOTIFICATION_PUSH_TYPE));
		// This is the icon id saved by the push service, or 0 when none was saved.
		int icon = context.getSharedPreferences(NotificationService.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getInt(NotificationService.NOTIFICATION_ICON, 0);
		screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id is also the request code, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
		PendingIntent pi = PendingIntent.getActivity(context, id, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Auto cancel removes the notification once tapped, and a later notify with the same id
		// replaces it.
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(icon)
				.setContentTitle(push.getStringExtra(Constats.NOTIFICATION_TITLE))
				.setContentText(push.getStringExtra(Constats.NOTIFICATION_MESSAGE)).setContentIntent(pi)
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/** DialogActivity with the push's extras and the dialog's tag. */
	private void showDialog(Context context, Intent push, String tag) {
		Intent dialog = new Intent(context, DialogActivity.class);
		// Copies every extra of the push. The tag added after them selects which dialog shows.
		dialog.putExtras(push);
		dialog.putExtra(DialogActivity.INTENT_TAG, tag);
		// A receiver's context is not an activity, so starting one from it needs a new task.
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialog);
	}
}
