/*
 * Key/value settings store backed by a content provider table with KeyName and KeyValue columns.
 * queryCursor selects the rows for one key. putValue inserts a row when none match and updates it
 * otherwise, and getValue reads KeyValue from the first row or falls back to a default. resetKey
 * and setFlag are shortcuts that write "0" and "true".
 */
package com.zalmevik.boardapi.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class SystemConfig {
	Context context;
	private static final Uri TABLE_URI = Uri
			.parse("content://provider.zalmevik.com/systemconfig/");
	/**
	 * putValue and getValue share this field and both run under the instance lock, so one call
	 * cannot replace the cursor before the other closes it.
	 */
	Cursor cursor = null;

	public SystemConfig(Context context) {
		this.context = context;
	}

	/**
	 * Returns null only when the resolver does. Otherwise it logs every column name and value of
	 * each row, with null values logged as empty, and rewinds so the caller gets the cursor on its
	 * first row.
	 */
	private synchronized Cursor queryCursor(String key) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(TABLE_URI, null, "KeyName='" + key
				+ "'", null, null);
		if (cursor == null) {
			return null;
		}
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			return cursor;
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			for (int j = 0; j < cursor.getColumnCount(); j++) {
				BoardLog.log("provider", cursor.getColumnName(j));
				String valued = cursor.getString(j);
				if (valued == null) {
					valued = "";
				}
				BoardLog.log("provider", valued);
			}
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		return cursor;
	}

	public final synchronized void putValue(String key, String value) {
		String msg = null;
		try {
			cursor = queryCursor(key);

			// With a null cursor nothing is inserted or updated, and only a log line is written.
			if (cursor == null) {
				msg = "set " + key + " first time, write vale" + value;
				BoardLog.log("provider", msg);
				return;
			}
			ContentResolver resolver = context.getContentResolver();
			int count = cursor.getCount();
			// When no row has this KeyName, a new row is inserted. Otherwise every row matching
			// KeyName is updated in place.
			if (count == 0) {

				ContentValues values = new ContentValues();
				values.put("KeyName", key);
				values.put("KeyValue", value);

				msg = "set " + key + " whic hnot exist, insert value" + value;
				BoardLog.log("provider", msg);

				resolver.insert(TABLE_URI, values);

			} else {

				ContentValues values = new ContentValues();
				values.put("KeyName", key);
				values.put("KeyValue", value);

				msg = "set " + key + " which has exist, rewrite value" + value;
				BoardLog.log("provider", msg);

				resolver.update(TABLE_URI, values, "KeyName='" + key + "'",
						null);

			}

		} finally {
			// The try has no catch, so exceptions from the provider still propagate, while this
			// finally closes the cursor. Errors thrown by close are ignored.
			if (cursor != null) {
				try {
					BoardLog.log("provider", "..................cursor....close......");
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
	}

	public final synchronized String getValue(String key, String defaultValue) {

		String msg = null;
		try {
			cursor = queryCursor(key);

			String value = defaultValue;
			// A null cursor and an empty result both return defaultValue unchanged.
			if (cursor == null || cursor.getCount() == 0) {
				msg = "get " + key + " value failed, write vale" + value;
			} else {
				// queryCursor left the cursor on the first row, so this reads that row's KeyValue.
				value = cursor.getString(cursor.getColumnIndex("KeyValue"));
				msg = "get " + key + " value success, value = " + value;
			}
			BoardLog.log("provider", msg);
			return value;
		} finally {
			if (cursor != null) {
				try {
					BoardLog.log("provider", "..................cursor....close......");
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
	}

	public final synchronized void resetKey(String key) {
		putValue(key, "0");
	}

	public final synchronized void setFlag(String key) {
		putValue(key, "true");
	}
}
