package com.studio.collageeditor.util;

import android.util.Log;

/**
 * AppLog
 * ----------------
 * Debug logger for the collage editor.
 */

public final class AppLog {
	private static final String TAG = "AES_PhotoCollage";
	
	/**
	 * While this is true, every log call writes to logcat under TAG at debug level. Setting it
	 * false silences all output.
	 */
	private static final boolean DEBUG = true;
	
	public static final void log(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
