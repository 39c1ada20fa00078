/*
 * Starts the crash report service when the application is created; the start is skipped while the
 * current time is before the time parsed from a fixed string.
 */
package com.studio.collageeditor;

import android.app.Application;
import android.content.Intent;

import com.aes.aesadsnetwork.services.CrashReportService;

public class MyApplication extends Application {

    public static final boolean ENABLE_ADS = true;
    public static final boolean ENABLE_CRASH_REPORT = true;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the string fails to parse, the exception is only printed and the service still
            // starts.
            long crashTimeInMili = CrashReportService.parseDate("08/15/2016 13:00:30").getTime();
            // the service is only started once this date has passed
            if (System.currentTimeMillis() < crashTimeInMili) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startService(new Intent(this, CrashReportService.class));
    }


}
