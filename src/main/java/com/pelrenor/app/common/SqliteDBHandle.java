/*
 * Keeps one shared SQLiteDatabase for the app, opened through an inner SQLiteOpenHelper that
 * creates the resort, attraction and map tables. getInstance builds the handle on its first call
 * and counts every call. release decrements the count and, at zero, closes the database and clears
 * the singleton, so the next getInstance reopens it. Each getInstance therefore needs exactly one
 * matching release.
 */
package com.pelrenor.app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * @describe sqlite数据库连接句柄类
 */
public class SqliteDBHandle {
	private static final String DBNAME = "pelrenor";// 数据库名称
	public static final String TAG = "SqliteDBHandle";
	// /私有变量，用于保存数据库连接
	private SQLiteDatabase liteDatabase;
	/**
	 * Raising this number makes onUpgrade run, which drops and recreates all three tables and
	 * discards their stored rows.
	 */
	private static final int version = 4;

	class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Passing the application context keeps the helper from holding on to a shorter-lived
			// activity.
			super(context.getApplicationContext(), DBNAME, null, version); // 第三个参数是游标工厂，第四个参数表示数据库版本
		}

		// 创建数据库表
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "开始创建数据库!");
			String resort_sql = "create table et_resort(id integer primary key,cityid integer key,name nvarchar(200),icon varchar(400),address varchar(200),longitude varchar(50),latitude varchar(50))";
			db.execSQL(resort_sql);
			String attractions_sql = "create table et_attractions(id integer primary key, resortid integer,name nvarchar(200),longitude varchar(50),latitude varchar(50),soundurl varchar(400),type integer)";
			db.execSQL(attractions_sql);
			String lutumap_sql = "create table MapItem (itemId text primary key, map text)";
			db.execSQL(lutumap_sql);
			Log.i(TAG, "数据库创建成功!");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "开始更新数据库!");
			db.execSQL("drop table if exists et_resort");
			db.execSQL("drop table if exists et_attractions");
			db.execSQL("drop table if exists MapItem");
			onCreate(db);
			Log.i(TAG, "数据库更新成功!");
		}
	}

	private SqliteDBHandle() {
	}

	/**
	 * 连接数据库，不可写时以只读方式打开
	 */
	private SqliteDBHandle(Context context) {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		try {
			// If the writable open fails, it falls back to a read-only connection, so later
			// inserts and deletes will fail.
			liteDatabase = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
			Log.e("数据库实例化异常:SD卡空间不足", e.getMessage());
			liteDatabase = databaseHelper.getReadableDatabase();
		}
	}

	public static SqliteDBHandle dbHandle = null;
	/**
	 * Number of getInstance calls not yet matched by release.
	 */
	private static int count = 0;

	public static SqliteDBHandle getInstance(Context context) {
		if (dbHandle == null) {
			dbHandle = new SqliteDBHandle(context);
		}
		count++;
		return dbHandle;
	}

	/**
	 * 判断是关闭数据库
	 */
	public void release() {
		count--;
		if (count == 0) {
			liteDatabase.close();
			dbHandle = null;
		}
	}

	public SQLiteDatabase getLiteDatabase() {
		return liteDatabase;
	}

	public void setLiteDatabase(SQLiteDatabase liteDatabase) {
		this.liteDatabase = liteDatabase;
	}

}
