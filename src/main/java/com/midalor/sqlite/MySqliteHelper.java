/*
 * Creates the local SQLite database heremi.db at schema version 1 when it is first opened through
 * this helper. onCreate builds five tables: daily step totals per device, step details with one
 * column per hour, education records, person records, and push notification records. Every table
 * has an autoincrement integer id as its key.
 */
package com.midalor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "heremi.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to decide whether to call
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public MySqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Besides the day's total in steps, time0 to time23 give 24 columns, one count per hour of
		// the day.
		db.execSQL("CREATE TABLE stepsdetail "
				+ "(id integer primary key autoincrement,"
				+ "stepsDate var(50),"
				+ "steps integer," 
				+ "deviceId integer,"
				+"time0 integer,time1 integer,time2 integer,time3 integer,time4 integer,time5 integer,time6 integer,time7 integer,time8 integer,time9 integer,time10 integer,time11 integer,time12 integer,time13 integer,"
				+"time14 integer,time15 integer,time16 integer,time17 integer,time18 integer,time19 integer,time20 integer,time21 integer,time22 integer,time23 integer,content var(50))");
		db.execSQL("CREATE TABLE steps "
				+ "(id integer primary key autoincrement,"
				+ "stepsDate var(50),"
				+ "steps integer," 
				+ "deviceId integer,"
				+ "content var(50))");
		db.execSQL("CREATE TABLE education "
				+ "(id integer primary key autoincrement,"
				+ "dataid integer,"
				+ "deviceid integer," + "name var(50)," + "createdate var(30),"
				+ "type integer," + "home integer," + "content var(50))");
		// Person rows store dates and phone numbers as short text and sex, status, registermode
		// and role as integers.
		db.execSQL("CREATE TABLE person "
				+ "(id integer primary key autoincrement," + "personid integer,"
				+ "birthday var(30)," + "sex integer," + "mobilephone var(30),"
				+ "status integer," + "registerdate var(30),"
				+ "name var(50)," + "createdate var(30),"
				+ "registermode integer," + "account var(50),"
				+ "address var(50)," + "type ieteger," + "role integer)");
		// 推送相关数据表
		db.execSQL("CREATE TABLE notifycation "
				+ "(id integer primary key autoincrement," + "userId var(10),"
				+ "deviceId var(10)," + "notificationId var(10),"
				+ "type var(30)," + "date var(30)," + "time var(30))");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
