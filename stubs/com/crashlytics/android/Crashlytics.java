/*
 * Stand-in for Crashlytics: the crash-reporting service can't be had here, so log lines go to the
 * device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Logcat only; Crashlytics also keeps the line for crash reports.
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }
}
