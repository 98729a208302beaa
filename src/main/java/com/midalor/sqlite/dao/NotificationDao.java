/*
 * Saves notifications to the notifycation table and reads back at most fifty of them for one
 * device and user, through a single lazily created instance. Each method opens a writable database
 * from the helper and closes it when done.
 */
package com.midalor.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.modle.Notifications;
import com.midalor.sqlite.MySqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {
	private static final String TAG = "BabyEduDBDao";
	private static NotificationDao dao;
	private MySqliteHelper eduSqliteHelper;
	private SQLiteDatabase db;

	private NotificationDao(Context context) {
		eduSqliteHelper = new MySqliteHelper(context);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static NotificationDao getInstants(Context context) {
		// Later calls return this instance whatever context they pass.
		if (dao == null) {
			dao = new NotificationDao(context);
		}

		return dao;
	}

	/**
	 * 添加notification
	 */
	public void addnotic(Notifications no) {
		db = eduSqliteHelper.getWritableDatabase();
		// Order follows the insert's column list: user, device, notification id, type, date, time.
		Object args[] = { no.getUserId(), no.getDeviceId(),
				no.getNotificationId(), no.getType(), no.getDate(),
				no.getTime() };
		// There is no try block, so an insert error reaches the caller directly.
		db.execSQL(
				"insert into notifycation(userId,deviceId,notificationId,type,date,time)"
						+ " values(?,?,?,?,?,?)", args);
		db.close();
	}

	/**
	 * 加载notification 每次加载50条
	 * 
	 * @param deviceid
	 * @param useId
	 * @return
	 */
	public List<Notifications> findAllNotic(String deviceid, String useId) {
		List<Notifications> notifications = new ArrayList<Notifications>();
		Notifications notification = null;
		SQLiteDatabase db = eduSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Sorting by id descending with limit 0,50 (offset 0, count 50) yields the fifty rows
			// with the highest ids, highest first; with no offset argument every call returns that
			// same first page.
			cursor = db
					.rawQuery(
							"select * from notifycation where deviceId = ?"
									+ " AND userId = ?"
									+ " order by id desc limit 0,50",
							new String[] { String.valueOf(deviceid), String.valueOf(useId) });
			while (cursor.moveToNext()) {

				notification = new Notifications();

				notification.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				notification.setDeviceId(cursor.getString(cursor
						.getColumnIndex("deviceId")));
				notification.setNotificationId(cursor.getString(cursor
						.getColumnIndex("notificationId")));
				notification.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				notification.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				notification.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				notifications.add(notification);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// Empty list when nothing matches or the query fails; never null.
		return notifications;
	}

}
