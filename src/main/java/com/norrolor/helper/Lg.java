package com.norrolor.helper;

import android.util.Log;

/**
 * App-wide logger over android.util.Log.
 */
public class Lg {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** Logs only when print is true; used for noisy touch and state traces. */
	public static void i(String tag, String msg, boolean print) {
		if (print)
			i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
