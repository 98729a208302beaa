/*
 * Stores a per-day breakdown of step data for a device in the stepsdetail table: a date, a total,
 * a device id and the twenty-four columns time0 to time23. One lazily created instance serves all
 * callers. updateDaySteps reads any existing row for the date and device through
 * getDayDetailSteps, inserting through addsteps when there is none and otherwise overwriting every
 * column of the matching rows. Each method gets a writable database from the helper and closes it
 * before returning, so no handle stays open between calls.
 */
package com.midalor.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.modle.DetailStepforDay;
import com.midalor.sqlite.MySqliteHelper;

public class BabayStepsdetailDBDao {
	private static BabayStepsdetailDBDao babaystepsdbdao;
	private MySqliteHelper stepSqliteHelper;

	private SQLiteDatabase db;

	private BabayStepsdetailDBDao(Context context) {
		stepSqliteHelper = new MySqliteHelper(context);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static BabayStepsdetailDBDao getInstants(
			Context context) {
		// Only the first call's context builds the helper; later calls reuse that instance
		// whatever context they pass.
		if (babaystepsdbdao == null) {
			babaystepsdbdao = new BabayStepsdetailDBDao(context);
		}

		return babaystepsdbdao;
	}

	/**
	 * 在数据表中添加一条一天的活动详情数据
	 * 
	 * @param detailStepforDay
	 */
	public void addsteps(DetailStepforDay detailStepforDay) {

		try {

			db = stepSqliteHelper.getWritableDatabase();

			// Twenty-seven values in the order of the insert's column list: date, total, device,
			// then time0 through time23; adding or moving a column means changing this array, the
			// column list and the placeholders together.
			Object args[] = { detailStepforDay.getStepsDate(),
					detailStepforDay.getSteps(), detailStepforDay.getDeviceId(),
					detailStepforDay.getTime0(), detailStepforDay.getTime1(),
					detailStepforDay.getTime2(), detailStepforDay.getTime3(),
					detailStepforDay.getTime4(), detailStepforDay.getTime5(),
					detailStepforDay.getTime6(), detailStepforDay.getTime7(),
					detailStepforDay.getTime8(), detailStepforDay.getTime9(),
					detailStepforDay.getTime10(), detailStepforDay.getTime11(),
					detailStepforDay.getTime12(), detailStepforDay.getTime13(),
					detailStepforDay.getTime14(), detailStepforDay.getTime15(),
					detailStepforDay.getTime16(), detailStepforDay.getTime17(),
					detailStepforDay.getTime18(), detailStepforDay.getTime19(),
					detailStepforDay.getTime20(), detailStepforDay.getTime21(),
					detailStepforDay.getTime22(), detailStepforDay.getTime23() };

			db.execSQL(
					"insert into stepsdetail(stepsDate,steps,deviceId,"
							+ "time0,time1,time2,time3,time4,time5,time6,time7,time8,time9,time10,time11,"
							+ "time12,time13,time14,time15,time16,time17,time18,time19,time20,"
							+ "time21,time22,time23) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					args);
		} catch (SQLException e) {
			// Only android.database.SQLException is caught and printed here; any other runtime
			// exception escapes to the caller, after the finally block has closed the database.
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}

	}

	/**
	 * 查询一天的活动数据
	 * 
	 * @param date
	 * @param deviceId
	 * @return
	 */
	public DetailStepforDay getDayDetailSteps(String date, int deviceId) {

		DetailStepforDay stepofday = null;
		db = stepSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// Both arguments are bound as text; the device id is turned into a string, so 12
			// becomes "12".
			cursor = db
					.rawQuery(
							"select * from stepsdetail where deviceId = ? and stepsDate= ? ",
							new String[] { deviceId + "", date });
			// 循环所有数据，保留最后一条构造的详情对象
			while (cursor.moveToNext()) {
				stepofday = new DetailStepforDay();
				stepofday.setStepsDate(cursor.getString(cursor
						.getColumnIndex("stepsDate")));
				stepofday.setSteps(cursor.getInt(cursor
						.getColumnIndex("steps")));
				stepofday.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("deviceId")));
				stepofday.setTime0(cursor.getInt(cursor
						.getColumnIndex("time0")));
				stepofday.setTime1(cursor.getInt(cursor
						.getColumnIndex("time1")));
				stepofday.setTime2(cursor.getInt(cursor
						.getColumnIndex("time2")));
				stepofday.setTime3(cursor.getInt(cursor
						.getColumnIndex("time3")));
				stepofday.setTime4(cursor.getInt(cursor
						.getColumnIndex("time4")));
				stepofday.setTime5(cursor.getInt(cursor
						.getColumnIndex("time5")));
				stepofday.setTime6(cursor.getInt(cursor
						.getColumnIndex("time6")));
				stepofday.setTime7(cursor.getInt(cursor
						.getColumnIndex("time7")));
				stepofday.setTime8(cursor.getInt(cursor
						.getColumnIndex("time8")));
				stepofday.setTime9(cursor.getInt(cursor
						.getColumnIndex("time9")));
				stepofday.setTime10(cursor.getInt(cursor
						.getColumnIndex("time10")));
				stepofday.setTime11(cursor.getInt(cursor
						.getColumnIndex("time11")));
				stepofday.setTime12(cursor.getInt(cursor
						.getColumnIndex("time12")));
				stepofday.setTime13(cursor.getInt(cursor
						.getColumnIndex("time13")));
				stepofday.setTime14(cursor.getInt(cursor
						.getColumnIndex("time14")));
				stepofday.setTime15(cursor.getInt(cursor
						.getColumnIndex("time15")));
				stepofday.setTime16(cursor.getInt(cursor
						.getColumnIndex("time16")));
				stepofday.setTime17(cursor.getInt(cursor
						.getColumnIndex("time17")));
				stepofday.setTime18(cursor.getInt(cursor
						.getColumnIndex("time18")));
				stepofday.setTime19(cursor.getInt(cursor
						.getColumnIndex("time19")));
				stepofday.setTime20(cursor.getInt(cursor
						.getColumnIndex("time20")));
				stepofday.setTime21(cursor.getInt(cursor
						.getColumnIndex("time21")));
				stepofday.setTime22(cursor.getInt(cursor
						.getColumnIndex("time22")));
				stepofday.setTime23(cursor.getInt(cursor
						.getColumnIndex("time23")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		// Null when no row matches or the query throws, which is what makes updateDaySteps insert
		// rather than update.
		return stepofday;
	}

	/**
	 * 更新一天的活动详情数据
	 * 
	 * @param stepofday
	 */
	public void updateDaySteps(DetailStepforDay stepofday) {

		// The lookup opens and closes its own database before this method opens another one below.
		DetailStepforDay detailstepyesday = getDayDetailSteps(
				stepofday.getStepsDate(), stepofday.getDeviceId());
		if (detailstepyesday == null) {
			addsteps(stepofday);
		} else {
			SQLiteDatabase db = stepSqliteHelper.getWritableDatabase();
			try {
				// Twenty-nine values: twenty-seven for the SET list in the same order as the
				// insert, then device and date again for the WHERE clause, so the match uses the
				// values being written.
				Object args[] = { stepofday.getStepsDate(),
						stepofday.getSteps(), stepofday.getDeviceId(),
						stepofday.getTime0(), stepofday.getTime1(),
						stepofday.getTime2(), stepofday.getTime3(),
						stepofday.getTime4(), stepofday.getTime5(),
						stepofday.getTime6(), stepofday.getTime7(),
						stepofday.getTime8(), stepofday.getTime9(),
						stepofday.getTime10(), stepofday.getTime11(),
						stepofday.getTime12(), stepofday.getTime13(),
						stepofday.getTime14(), stepofday.getTime15(),
						stepofday.getTime16(), stepofday.getTime17(),
						stepofday.getTime18(), stepofday.getTime19(),
						stepofday.getTime20(), stepofday.getTime21(),
						stepofday.getTime22(), stepofday.getTime23(),
						stepofday.getDeviceId(),
						stepofday.getStepsDate() };
				db.execSQL(
						"update stepsdetail set stepsDate = ?,steps = ?,deviceId = ?,time0 = ?,time1 = ?,time2 = ?,time3 = ?,"
								+ "time4 = ?,time5 = ?,time6 = ?,time7 = ?,time8 = ?,time9 = ?,time10 = ?,time11 = ?,time12 = ?,"
								+ "time13 = ?,time14 = ?,time15 = ?,time16 = ?,time17 = ?,time18 = ?,time19 = ?,time20 = ?,time21 = ?,"
								+ "time22 = ?,time23 = ? where deviceId = ? and stepsDate = ?",
						args);
			} catch (SQLException e) {
				// Only SQLException is caught; any other runtime exception leaves the method after
				// the finally block closes the database.
				e.printStackTrace();
			} finally {
				db.close();
			}

		}

	}
}
