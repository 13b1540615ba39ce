/*
 * Keeps favorite channel keys in a single-column SQLite table and is shared through one lazily
 * created instance. Every public operation opens a writable database, runs one statement, and
 * closes it again, so no connection is held between calls. add inserts without checking for an
 * existing row, isFavorite is true when at least one row matches, and remove deletes every
 * matching row. A schema version change drops the table and so discards all stored favorites.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDatabase extends SQLiteOpenHelper {
	private static final String NAME = "favorite.db";
	private static final int VERSION = 1;
	private static final String TABLE_NAME = "favorite_list";
	private static final String FIELD_NAME_URL = "url";
	private static final String TAG = "Favorite Datebase";
	/**
	 * SQLite does not enforce the varchar length, so longer keys are stored as given.
	 */
	private static final String CREATE_FAVORITE_LIST = "create table "
			+ TABLE_NAME + " (" + FIELD_NAME_URL + " varchar(40))";
	private static final String DROP_FAVORITE_LIST = "drop table " + TABLE_NAME;


	/**
	 * A null or empty key returns false without touching the database. Adding the same key twice
	 * stores two rows; one remove call deletes both.
	 */
	public boolean add(String url) {
		if (url == null || url.isEmpty()) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return false;
		}
		String sql = "insert into " + TABLE_NAME + " (" + FIELD_NAME_URL
				+ ") values (?)";
		db.execSQL(sql, new Object[] { url });
		db.close();
		return true;
	}

	/**
	 * Logs the current row count, which is the number of stored favorite rows including
	 * duplicates.
	 */
	private void printCount() {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return;
		} 
		String sql = "select * from " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			int total = cursor.getCount();
			Log.i(TAG, "Total " + total + " favorite channels.");
			cursor.close();
		}
		db.close();
	}
	
	/**
	 * Clears every favorite by dropping and recreating the table; the drop requires that the table
	 * already exists.
	 */
	public boolean reset() {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return false;
		} 
		db.execSQL(DROP_FAVORITE_LIST);
		db.execSQL(CREATE_FAVORITE_LIST);
		db.close();
		return true;
	}

	public boolean remove(String url) {
		if (url == null || url.isEmpty()) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return false;
		} 
		db.delete(TABLE_NAME, FIELD_NAME_URL + " = ?", new String[] { url });
		db.close();
		return true;
	}

	/**
	 * Runs one query per call and closes the database afterwards, so calling it once per channel
	 * costs one open and close each time.
	 */
	public boolean isFavorite(String url) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			Log.i(TAG, "Open database failed!!!!");
			return false;
		}
		String sql = "select * from " + TABLE_NAME + " where "
				+ FIELD_NAME_URL + " = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { url });
		boolean result = false;
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return result;
	}

	private FavoriteDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private FavoriteDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	private static FavoriteDatabase mInstance = null;

	/**
	 * Created on first use with the first caller's context; contexts passed on later calls are
	 * ignored.
	 */
	public static FavoriteDatabase getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FavoriteDatabase(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_FAVORITE_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade() " + oldVersion + " ==> " + newVersion);
		db.execSQL(DROP_FAVORITE_LIST);
		db.execSQL(CREATE_FAVORITE_LIST);
	}
}
