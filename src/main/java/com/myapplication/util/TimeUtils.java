package com.myapplication.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final long TIMEZONE_OFFSET_MILLIS = 8 * 3600 * 1000;

    public static String formatTime(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Subtracting the 8-hour offset cancels the GMT+08:00 zone, so this prints the UTC clock
        // time, e.g. 3,723,000 ms gives "01:02:03".
        String defaultTime = sdf.format(timeMillis - TIMEZONE_OFFSET_MILLIS);
        Log.i(TAG, "formatTime : " + defaultTime);
        return defaultTime;
    }

    public static String formatDuration(long millis) {
        // Hours wrap at one day, so 90,061,000 ms (25h 1m 1s) gives "01:01:01".
        long hour = (millis % (24 * 60 * 60 * 1000)) // mod by number of ms in one day
                / (60 * 60 * 1000); // divide by number of ms in one hour

        long minute = (millis % (60 * 60 * 1000)) / (60 * 1000); // mod by number of ms in one hour / by number of ms in one minute
        long second = (millis % (60 * 1000)) / 1000; // mod by number of ms in one min / by number of ms in one second
        StringBuilder sb = new StringBuilder();
        sb.append(hour >= 10 ? "" + hour : "0" + hour);
        sb.append(":");
        sb.append(minute >= 10 ? "" + minute : "0" + minute);
        sb.append(":");
        sb.append(second >= 10 ? "" + second : "0" + second);
        return sb.toString();
    }
}
