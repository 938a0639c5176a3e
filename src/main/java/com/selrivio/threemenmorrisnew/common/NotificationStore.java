/*
 * Keeps at most one InfoPopup, stored as Gson JSON under a single key of the "gcm_data"
 * preferences. saveNotification overwrites it and loadNotification reads it back. A loaded popup
 * is returned only while it still applies; otherwise the entry is cleared and null comes back.
 * Neither method changes the shown count itself.
 */
package com.selrivio.threemenmorrisnew.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.common.notification.InfoPopup;
import com.selrivio.threemenmorrisnew.common.notification.PushRegistration;
import com.google.gson.Gson;

public class NotificationStore {
    public static InfoPopup loadNotification(Context context) {
        InfoPopup infoPopup = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("gcm_data",
                    Context.MODE_PRIVATE);
            String notificationJson = preferences.getString("gcm_html_notification", null);
            if (notificationJson != null) {
                int version = PushRegistration.getAppVersionCode(SelriVioApplication.appContext);
                infoPopup = new Gson().fromJson(notificationJson, InfoPopup.class);
                // Drops the popup when the JSON parses to null, when it was saved for another app
                // version code, or when it has been shown its maximum number of times. For
                // example, with shownCount 3 and maxCount 3 it is removed and null is returned.
                if (infoPopup == null || infoPopup.getVersion() != version
                        || infoPopup.getShownCount() >= infoPopup.getMaxCount()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Writing null through the editor removes the key, so the next load finds
                    // nothing.
                    editor.putString("gcm_html_notification", null);
                    editor.commit();
                } else {
                    return infoPopup;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(NotificationStore.class.getSimpleName(), e);
        }
        return null;
    }

    public static void saveNotification(InfoPopup infoPopup, Context context) {
        try {
            SharedPreferences preferences = context
                    .getSharedPreferences("gcm_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String infoPopupJson = new Gson().toJson(infoPopup);
            editor.putString("gcm_html_notification", infoPopupJson);
            editor.commit();
        } catch (Exception e) {
            ErrorLogger.logError(NotificationStore.class.getSimpleName(), e);
        }
    }
}
