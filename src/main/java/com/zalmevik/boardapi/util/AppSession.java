/*
 * Process-wide lazily created singleton that holds the shared paint model, the SystemConfig read
 * by StorageManager, a ready flag and a table mapping keys to indices.
 */
package com.zalmevik.boardapi.util;

import com.zalmevik.boardapi.paint.PageModel;

import java.util.HashMap;

public final class AppSession {
	private static AppSession instance;
	public PageModel paintHelper;
	private int nextIndex = 32;
	public SystemConfig settings = null;
	public boolean ready = false;
	private HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();

	// private constructor
	private AppSession() {
	}

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	// hands out indices from 32 to 63, wrapping around
	public final int allocateIndex(int key) {
		// A repeated key gets back its first index. New keys take 32, 33 and so on up to 63, so
		// the 33rd distinct key gets 32 again.
		if (!indexMap.containsKey(key)) {
			indexMap.put(key, nextIndex);
			nextIndex++;
			if (nextIndex >= 64)
				nextIndex = 32;
		}
		return indexMap.get(key);
	}

}
