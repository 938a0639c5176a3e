/*
 * Keeps a single SQLiteOpenHelper for the app, built lazily from the application context. When its
 * version 1 database is first created, it gets one table of Bluetooth match results.
 */
package com.selrivio.threemenmorrisnew.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrivio.threemenmorrisnew.SelriVioApplication;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static volatile DatabaseHelper instance;

	private DatabaseHelper(Context context)
	{
		super(context, "alignitdb", null, 1);
	}

	/**
	 * Calls getInstance first, so it creates the helper when none exists and then reports true.
	 */
	public static boolean hasInstance() {
		getInstance();
		return instance != null;
	}

	public static DatabaseHelper getInstance()
	{
		// Double-checked locking: the volatile field lets the unlocked check see a fully built
		// helper, and the second check inside the lock stops two threads from both creating one.
		if(instance == null)
		{
			synchronized(DatabaseHelper.class)
			{
				if(instance == null)
				{
					instance = new DatabaseHelper(SelriVioApplication.appContext);
				}
			}
		}
		return instance;
	}

	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + "bluetooth_score" +
				"(game_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
				"opponent_mac_address VARCHAR NOT NULL, " +
				"opponent_name VARCHAR NOT NULL, " +
				"game_result INTEGER , " +
				"game_result_string  VARCHAR NOT NULL " +
				");");
	}

	/**
	 * With an empty body, raising the version number leaves an existing table's columns as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
