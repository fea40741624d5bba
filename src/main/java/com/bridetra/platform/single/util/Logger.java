/*
 * Sends debug, info and error messages to android.util.Log under the tag given to getLogger.
 */
package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * A tagged logger over android.util.Log.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String tag) {
		// Each call creates a new Logger, and none are cached.
		return new Logger(tag);
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
