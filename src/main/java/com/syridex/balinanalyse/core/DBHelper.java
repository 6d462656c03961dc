/*
 * Opens the local SQLite database that holds behavior records waiting for upload. onCreate makes
 * the behavior table, whose status column starts at 0, and onUpgrade does nothing because the
 * version is still 1.
 */
package com.syridex.balinanalyse.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户行为本地数据库，表behavior保存待上传的行为
 */
class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "balinanalyse.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS behavior (_id INTEGER PRIMARY KEY AUTOINCREMENT, behavior TEXT, status INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 目前只有版本1
	}
}
