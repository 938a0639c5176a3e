/*
 * Reports an exception's message to Crashlytics and its full stack trace to Logcat, both under the
 * caller's tag.
 */
package com.selrivio.threemenmorrisnew.common;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ErrorLogger {
    public static void logError(String tag, Exception e) {
        Crashlytics.log(Log.ERROR, tag, e.getMessage());
        Log.e(tag, "", e);
    }
}
