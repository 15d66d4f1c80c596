/*
 * Wraps android.util.Log and formats the message with String.format only when arguments are given.
 */
package com.belteza.instaWidgets.utils;

import android.util.Log;

import com.belteza.instaWidgets.BuildConfig;

/**
 * Logging with String.format arguments. Debug lines are written only in debug builds.
 */
public class L {
	public static void d(String tag, String format, Object... args) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, format(format, args));
		}
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		// Without arguments the text is logged as is, so a lone % in it never reaches
		// String.format.
		return (args.length == 0) ? format : String.format(format, args);
	}
}
