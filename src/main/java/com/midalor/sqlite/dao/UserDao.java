/*
 * Stores and reads User rows in the person table of the app's SQLite database through one shared
 * instance. getInstance builds it once around a MySqliteHelper; each method opens a writable
 * database, binds User fields as SQL parameters and prints any failure instead of throwing it.
 */
package com.midalor.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.modle.User;
import com.midalor.sqlite.MySqliteHelper;

public class UserDao {
	
	private static UserDao userDao;

	private MySqliteHelper baseHelper;
	private SQLiteDatabase db;

	private UserDao(Context context) {
		baseHelper = new MySqliteHelper(context);
	}

	/**
	 * The first caller's context builds the helper; contexts passed on later calls are ignored.
	 */
	public static UserDao getInstance(Context context) {
		if (userDao == null) {
			userDao = new UserDao(context);
		}
		return userDao;
	}

	public void insertUser(User user) {
		db = baseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into person(personid,birthday,sex,mobilephone,registerdate,name,createdate)values(?,?,?,?,?,?,?)",
			 new Object[] { user.id,user.birthday,user.sex,user.mobilePhone,user.registerDate,user.name,user.createDate });
			// Reached only when the insert succeeds; otherwise endTransaction rolls the insert
			// back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public void updateUser(User user) {
		db = baseHelper.getWritableDatabase();
		try {
			// Parameters follow the placeholder order, so user.id comes last to fill personid.
			db.execSQL("update person set birthday=?,sex=?,mobilephone=?,registerdate=?,name=?,createdate=? where personid=?",
					 new Object[] {user.birthday,user.sex,user.mobilePhone,user.registerDate,user.name,user.createDate,user.id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns are read by position, so the result depends on the person table's column order, and
	 * id is not copied. Returns null when no row matches or the query fails; if several rows
	 * match, the last one wins.
	 */
	public User  findUsername(int id) {
		Cursor cursor = null;
		User user = null;
		db = baseHelper.getWritableDatabase();
		try {
			cursor = db.rawQuery("select * from person where personid=?",new String[] { id+"" });
			while (cursor.moveToNext()) {
				user = new User();
				user.birthday = cursor.getString(2);
				user.sex = cursor.getInt(3);
				user.mobilePhone = cursor.getString(4);
				user.registerDate = cursor.getString(6);
				user.name = cursor.getString(7);
				user.createDate = cursor.getString(8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	
}
