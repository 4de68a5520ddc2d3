/*
 * Passes info, debug and verbose lines to android.util.Log only when BuildConfig.DEBUG is true;
 * otherwise they are dropped.
 */
package com.dorsavik.btmusicplayer.utility;

import android.util.Log;

import com.dorsavik.btmusicplayer.BuildConfig;

/**
 * Log output for debug builds only.
 */
public class DebugLogger {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, msg);
	}
}
