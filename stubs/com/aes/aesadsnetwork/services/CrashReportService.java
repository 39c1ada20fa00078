// Stand-in for the ad network's crash-report service: reports nowhere and stops at once; parseDate really parses.
package com.aes.aesadsnetwork.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReportService extends Service {

    /** Parses "MM/dd/yyyy HH:mm:ss" in the device's time zone. */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(text);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
