/*
 * Opens the settings database of the app's earlier release through SQLiteOpenHelper at schema
 * version 1. Callers get an instance from the static factory, which also stores the database
 * folder in DB_PATH, then call openDataBase before running raw queries through
 * selectRecordsFromDB. onCreate runs when the file's schema version is 0, and IF NOT EXISTS keeps
 * a datiwbs table that a file already holds, along with its rows.
 */
package com.garmefen.plc2relayonoff;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

// settings database of the app's previous version: one record in the table datiwbs
public class DatabaseDatiWbs extends SQLiteOpenHelper {

	public static String DB_PATH = "";
	public static final String DB_NAME = "datiwbs.db";

	private SQLiteDatabase myDataBase;

	private DatabaseDatiWbs(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static DatabaseDatiWbs getDBAdapterInstance(Context context) {
		// DB_PATH is static, so each call overwrites it for every instance.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
		return new DatabaseDatiWbs(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS datiwbs (_ID INTEGER PRIMARY KEY, URL TEXT, PORT TEXT, USER TEXT, PASSWORD TEXT, NOTE TEXT, "
				+ "TRelay1 INTEGER, Timer1 INTEGER, TRelay2 INTEGER, Timer2 INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// creates the database file, and its table where the file lacks it
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() {
		myDataBase = getWritableDatabase();
	}

	/**
	 * Requires openDataBase first, because myDataBase is only set there.
	 */
	public Cursor selectRecordsFromDB(String query, String[] selectionArgs) {
		return myDataBase.rawQuery(query, selectionArgs);
	}
}
