/*
 * Stores string values under string keys in one SQLite table named cache inside lion.db, created
 * through the nested SQLiteOpenHelper. get and update each open the database, run one query or
 * write, and close the helper again, so no connection stays open between calls. open wraps get and
 * reports through the Listener. get and update never touch the listener, so callers that only use
 * them may pass null.
 */
package com.example.lion.dbadapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存：键值表
 */
public class DbManage {

	private Helper helper;
	private Listener listener;

	public DbManage(Context context, Listener listener) {
		this.listener = listener;
		helper = new Helper(context);
	}

	public void open(String key) {
		String value = get(key);
		// A missing row and a stored empty string both come back as "", so both end in failure.
		if (value.length() > 0) {
			listener.success(value);
		} else {
			listener.failure();
		}
	}

	public String get(String key) {
		Cursor cursor = helper.getReadableDatabase().rawQuery("select value from cache where key=?",
				new String[] { key });
		// Absent rows and NULL values both map to "", so get never returns null.
		String value = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		cursor.close();
		helper.close();
		return value;
	}

	public void update(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// replace inserts or overwrites by the primary key, so a second update with the same key
		// replaces the value instead of adding a row.
		helper.getWritableDatabase().replace("cache", null, values);
		helper.close();
	}

	public interface Listener {
		void success(String msg);

		void failure();
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Schema version 1. onUpgrade does nothing, so raising this number leaves the existing
			// table as it is.
			super(context, "lion.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table cache (key text primary key, value text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
