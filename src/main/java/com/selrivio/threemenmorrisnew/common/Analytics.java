/*
 * Sends Firebase Analytics events, creating one shared FirebaseAnalytics instance from the
 * application context on the first call of either method. logEvent uses the event string as the
 * event name and also as two of its parameters. logCategoryEvent names the event after the
 * category and carries category, action and label as parameters. Both methods are synchronized on
 * the class, so the lazy creation happens once, and any exception is logged rather than thrown to
 * the caller.
 */
package com.selrivio.threemenmorrisnew.common;

import android.content.Context;
import android.os.Bundle;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;

    public static synchronized void logEvent(Context context, String event) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.appContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
            bundle.putString("EVENT_LABEL", event);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            ErrorLogger.logError(Analytics.class.getSimpleName(), e);
        }
    }

    public static synchronized void logCategoryEvent(Context context, String category,
                                                     String action, String label) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.appContext);
            }
            Bundle bundle = new Bundle();
            bundle.putString("Category", category);
            bundle.putString("Action", action);
            bundle.putString("Label", label);
            firebaseAnalytics.logEvent(category, bundle);
        } catch (Exception e) {
            ErrorLogger.logError(Analytics.class.getSimpleName(), e);
        }
    }


}
