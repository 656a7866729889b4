/*
 * Wraps android.util.Log: errors go under the fixed TAG, debug lines under a tag the caller
 * passes.
 */
package com.qualatec.headportrait.util;

import android.util.Log;

public class Logger {
	public static final String TAG = "headportrait";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
