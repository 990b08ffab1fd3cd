/*
 * Sends info-level Android log lines under one shared tag, each prefixed with the caller's tag.
 */
package com.zalmevik.boardapi.util;

import android.util.Log;

final public class BoardLog {

	public static void log(String tag, String content) {
		Log.i("WHITE_BOARD", tag + ": " + content);
	}

}
