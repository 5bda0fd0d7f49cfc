/*
 * Opens the app's SQLite database file and, the first time the file is created, builds its one
 * table of readings, each row holding date, time and value with an integer key. The plugin in this
 * package builds a new helper for every request and gets a readable or writable handle from it.
 */
package com.telnenix.coach.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// DataBase Helper 
public class DataBaseOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "goPure.db";
	private static final int DATABASE_VERSION = 1;
	public static String OUTAQI_TABLE_NAME = "outAQI_table";
	public static String OUTAQI_ID = "id";
	public static String OUTAQI_DATE = "date";
	public static String OUTAQI_TIME = "time";
	public static String OUTAQI_VALUE = "value";

	public DataBaseOpenHelper(Context context, SQLiteDatabase.CursorFactory factory)
	{
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets the statement run harmlessly when the table is already there.
		db.execSQL("CREATE TABLE " + " IF NOT EXISTS " + OUTAQI_TABLE_NAME + " (" + OUTAQI_ID + " INTEGER PRIMARY KEY," + 
							OUTAQI_DATE + " TEXT," +
							OUTAQI_TIME + " TEXT," +
							OUTAQI_VALUE + " LONG);");
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
