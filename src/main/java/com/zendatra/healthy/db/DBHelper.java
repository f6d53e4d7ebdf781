/*
 * One SQLiteOpenHelper per process. It creates the medication reminder and health information
 * tables when the database file is first made.
 */
package com.zendatra.healthy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 用药提醒与健康资讯缓存
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * 读数据库时的同步锁
	 */
	public static final Object LOCK = new Object();

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DBConfig.DB_NAME, null, DBConfig.DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is used, so the singleton keeps no Activity alive.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The medication_remind columns match the fields of MedicationToRemindEntity one for one,
		// and SQLite assigns id.
		db.execSQL("create table medication_remind(id integer primary key autoincrement, med_name text,"
				+ " user_name text, time text, remark text, circle integer, isopen integer, createtime text)");
		db.execSQL("create table healthinfomation(id integer primary key autoincrement, infoId text, infoTitle text,"
				+ " infoDesc text, imageUrl text, contentUrl text, readNum text, createTime text, sortId text,"
				+ " bigImg text, type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
