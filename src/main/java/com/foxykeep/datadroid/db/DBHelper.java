/*
 * SQLite helper for the request cache: one table holding, per URL, the last reply and its
 * timestamp. Upgrading drops and rebuilds the table, so every cached reply is discarded.
 */
package com.foxykeep.datadroid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the request cache: table DATADROID_CACHE keeps the last raw reply of each URL.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "datadroid.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CACHE = "DATADROID_CACHE";
	public static final String[] PARAMS_CACHE = { "url", "result", "timestamp" };

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is UNIQUE, so a second row for the same URL is rejected as a constraint violation
		// rather than stored as a duplicate.
		db.execSQL("CREATE TABLE " + TABLE_CACHE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, result TEXT, timestamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		onCreate(db);
	}
}
