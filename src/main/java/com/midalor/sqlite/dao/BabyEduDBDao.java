/*
 * Keeps song records for devices in the education table behind one lazily created instance. Songs
 * are written one at a time or as a list, removed by type and home flag, and read back by name
 * substring, by device, or as a single song for a device, type and home flag. Each method takes a
 * writable database from the helper and closes it before returning; the write methods let database
 * errors reach the caller, while the read methods print them and return whatever they gathered.
 */
package com.midalor.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midalor.modle.Song;
import com.midalor.sqlite.MySqliteHelper;
import com.midalor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyEduDBDao {
	private static final String TAG = "BabyEduDBDao";
	private static BabyEduDBDao babyEduDBDao;
 	private MySqliteHelper eduSqliteHelper;
	private SQLiteDatabase db;

	private BabyEduDBDao(Context context) {
		eduSqliteHelper = new MySqliteHelper(context);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static BabyEduDBDao getInstants(
			Context context) {
		if (babyEduDBDao == null) {
			babyEduDBDao = new BabyEduDBDao(context);
		}

		return babyEduDBDao;
	}

	/**
	 * 添加到education表里
	 * 
	 * @param song
	 */
	public void addmusic(Song song) {
		// A failing insert throws to the caller after the database is closed.
		db = eduSqliteHelper.getWritableDatabase();
		try {
			// Values follow the insert's column order: id, device, name, creation date, type, home
			// flag.
			Object args[] = { song.getId(), song.getDeviceId(), song.getName(),
					song.getCreateDate(), song.getType(), song.getisIshome() };
			db.execSQL(
					"insert into education(dataid,deviceid,name,createdate,type,home)"
							+ " values(?,?,?,?,?,?)", args);
		} finally {
			db.close();
		}
	}

	public void addmusic(List<Song> songs) {
		db = eduSqliteHelper.getWritableDatabase();
		// Each execSQL in the loop commits on its own, so if one insert throws, the songs already
		// inserted stay stored and the exception reaches the caller after the database is closed.
		try {
			if (songs != null && songs.size() > 0) {
				for (Song song : songs) {
					Object args[] = { song.getId(), song.getDeviceId(),
							song.getName(), song.getCreateDate(), song.getType(),
							song.getisIshome() };
					db.execSQL(
							"insert into education(dataid,deviceid,name,createdate,type,home)"
									+ " values(?,?,?,?,?,?)", args);

				}
			} else {
				// A null or empty list writes nothing; the finally block still closes the database
				// opened above.
				return;
			}
		} finally {
			db.close();
		}

	}

	public void cleanMusicTable(String isHome, String type) {
		db = eduSqliteHelper.getWritableDatabase();
		// Arguments are given type first to match the placeholder order, although the method takes
		// isHome first; String.valueOf turns a null into the text "null", which matches only rows
		// holding that text.
		db.execSQL("delete from education where type= ? And home= ?",
				new Object[] { String.valueOf(type), String.valueOf(isHome) });
		db.close();
	}

	public void upDataMusicTable() {

	}

	/**
	 * 按名称查找音乐
	 * 
	 * @param name
	 * @param home
	 * @return
	 */
	public List<Song> findNameMusic(String name, String home) {
		List<Song> songs = new ArrayList<Song>();
		Song song = null;
		SQLiteDatabase db = eduSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// The name is wrapped in % so any row whose name contains it matches, e.g. "sun" finds
			// "Sunshine" because SQLite's LIKE ignores ASCII case; the home flag must match
			// exactly.
			cursor = db.rawQuery("select * from education where name like ? And home= ?",
					new String[] { "%" + name + "%", String.valueOf(home) });
			while (cursor.moveToNext()) {
				song = new Song();
				song.setId(cursor.getInt(cursor.getColumnIndex("dataid")));
				song.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("deviceid")));
				song.setName(cursor.getString(cursor.getColumnIndex("name")));
				song.setCreateDate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				song.setType(cursor.getString(cursor.getColumnIndex("type")));
				song.setIshome(cursor.getString(cursor.getColumnIndex("home")));

				songs.add(song);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// Never null: an empty list means no match or a failed query.
		return songs;
	}

	
	public Song getSingleSong(String deviceid,String type,String home){
		Song song = null;
		db = eduSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		
		try {
			// home+"" turns a null flag into the text "null"; deviceid and type are bound as
			// given.
			cursor = db
					.rawQuery(
							"select * from education where deviceid = ? and home= ? and type=?",
							new String[] { deviceid,  home+"",type});

			// 循环所有数据，构造song对象
			while (cursor.moveToNext()) {
				// Each matching row replaces the previous song, so with several matches the last
				// row read is returned, and null when none match or the query fails.
				song = new Song();
				song.setId(cursor.getInt(cursor
						.getColumnIndex("dataid")));
				song.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("deviceid")));
				song.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				song.setCreateDate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				song.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				song.setIshome(cursor.getString(cursor
						.getColumnIndex("home")));
			}
			if (song != null) {
				LogUtil.d(TAG, "song id = " + song.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return song;
	}
	
	
	/**
	 * 加载设备的所有音乐
	 * 
	 * @param deviceid
	 * @return
	 */
	public List<Song> findAllMusic(String deviceid) {
		List<Song> songs = new ArrayList<Song>();
		Song song = null;
		SQLiteDatabase db = eduSqliteHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// No ORDER BY, so songs come back in whatever order SQLite yields; the list is empty
			// when the device has none or the query fails.
			cursor = db.rawQuery("select * from education where deviceid = ?",
					new String[] { String.valueOf(deviceid) });
			while (cursor.moveToNext()) {
				song = new Song();
				song.setId(cursor.getInt(cursor.getColumnIndex("dataid")));
				song.setDeviceId(cursor.getInt(cursor
						.getColumnIndex("deviceid")));
				song.setName(cursor.getString(cursor.getColumnIndex("name")));
				song.setCreateDate(cursor.getString(cursor
						.getColumnIndex("createdate")));
				song.setType(cursor.getString(cursor.getColumnIndex("type")));
				song.setIshome(cursor.getString(cursor.getColumnIndex("home")));
				songs.add(song);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return songs;
	}
}
