/*
 * Sends info-level messages to the Android log under one fixed tag, only while the private
 * isLoggingEnabled switch is true.
 */
package com.studio.collageeditor.hoa_code.util;

import android.util.Log;

public class DebugLog {
    private static final String LOG_TAG = "AES_PhotoCollage";
    private static boolean isLoggingEnabled = false;

    public static void log(String msg) {
        if (isLoggingEnabled) {
            Log.i(LOG_TAG, msg + "");
        }
    }
}
