package com.soldalio.dtv.player;

import android.util.Log;

/**
 * Log helpers that write under the one tag "CILOG", as CiClickListener does.
 */
public class CiLogUtil {
	private static final String TAG = "CILOG";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
