/*
 * Keeps one row of step data per date and device in the steps table, served by a single lazily
 * created instance. updateDaySteps calls getDaySteps to learn whether a row already exists for the
 * step's date and device, then either inserts through addsteps or rewrites the matching rows. Each
 * method opens a writable database from the helper and closes it itself.
 */
package com.midalor.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.modle.Step;
import com.midalor.sqlite.MySqliteHelper;

public class BabayStepsDBDao {
	private static BabayStepsDBDao babaystepsdbdao;
	private MySqliteHelper stepSqliteHelper;

	private SQLiteDatabase db;

	private BabayStepsDBDao(Context context) {
		stepSqliteHelper = new MySqliteHelper(context);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static BabayStepsDBDao getInstants(Context context) {
		// The context of the first call is the one kept; later calls get the same instance
		// whatever context they pass.
		if (babaystepsdbdao == null) {
			babaystepsdbdao = new BabayStepsDBDao(context);
		}

		return babaystepsdbdao;
	}

	/**
	 * 在数据表中添加一条一周的活动数据
	 * 
	 * @param stepofweek
	 */
	public void addsteps(Step stepofweek) {

		try {

			db = stepSqliteHelper.getWritableDatabase();

			// Order matches the insert's column list: date, count, device.
			Object args[] = { stepofweek.getStepsDate(), stepofweek.getSteps(),
					stepofweek.getDeviceId() };

			db.execSQL(
					"insert into steps(stepsDate,steps,deviceId) values(?,?,?)",
					args);

			db.close();
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller cannot tell whether the row was
			// written.
			e.printStackTrace();
		}

	}
	
	/**
	 * 查询一天的活动数据
	 * @param date
	 * @param deviceId
	 * @return
	 */
	public Step getDaySteps(String date, int deviceId) {

		Step stepofday = null;
		db = stepSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			
			// The device id becomes text because rawQuery binds only strings, so 7 is bound as
			// "7".
			cursor = db
					.rawQuery(
							"select * from steps where deviceId = ? and stepsDate= ? ",
							new String[] { deviceId + "", date });

			// 循环所有数据，保留最后一条构造的step对象
			while (cursor.moveToNext()) {
				stepofday = new Step();
				stepofday.setStepsDate(cursor.getString(cursor
						.getColumnIndex("stepsDate")));
				stepofday.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				stepofday.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("deviceId")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null)
				cursor.close();
			db.close();
		}
		// Null when no row matched or the query threw; updateDaySteps takes null as the signal to
		// insert instead of update.
		return stepofday;
	}

	/**
	 * 更新一天的活动数据
	 * @param stepofday
	 */
	public void updateDaySteps(Step stepofday) {

		Step stepyesday = getDaySteps(stepofday.getStepsDate(),
				stepofday.getDeviceId());
		if (stepyesday == null) {
			addsteps(stepofday);
		} else {
			SQLiteDatabase db = stepSqliteHelper.getWritableDatabase();
			try {
				// The first three values fill the SET list and the last two the WHERE clause;
				// since date and device are matched against themselves, in effect only the count
				// changes, e.g. a row (d, 100, 7) updated with (d, 250, 7) becomes (d, 250, 7).
				Object args[] = { stepofday.getStepsDate(),
						stepofday.getSteps(), stepofday.getDeviceId(),
						stepofday.getDeviceId(), stepofday.getStepsDate() };
				db.execSQL("update steps set stepsDate = ?,steps = ?,deviceId = ? where deviceId = ? and stepsDate = ?",
						args);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
