/*
 * Opens the channel database mydb.db at schema version 3 and creates its channel_list table on
 * first use.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatebase extends SQLiteOpenHelper{
private static final String CHANNEL_LIST = "create table channel_list (" +
	"channel_name  varchar(40)," +
	"id integer ," +
	"channel_const_info varchar(40)," +
	"channel_hz varchar(40), " +
	"channel_lcn varchar(20)" + //add new column : lcn
	")";
	private static final String DROP_CH_LIST = "drop table channel_list";
	private static final String NAME = "mydb.db";
	private static final int VERSION = 3;
	private static final String TAG = "MyDatebase";

	/**
	 * Lets callers pick another file name and version; the schema callbacks below stay the same.
	 */
	public MyDatebase(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
			super(context, name, factory, version);
			Log.i(TAG, "MyDatebase(Context, String, CursorFactory)");
	}
	public MyDatebase(Context context) {
		super(context, NAME, null, VERSION);
		Log.i(TAG, "MyDatebase(Context), version: " + VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CHANNEL_LIST);
		Log.i(TAG, "onCreate()");
	}

	/**
	 * Any upgrade, from whatever old version, drops and recreates channel_list, so every stored
	 * channel row is discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade() " + oldVersion + " ==> " + newVersion);
		
		Log.i(TAG, "add new column (lcn), drop old table");
		db.execSQL(DROP_CH_LIST);
		db.execSQL(CHANNEL_LIST);
	}

}
