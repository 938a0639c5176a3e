/*
 * Keeps Firebase topic subscriptions and registration state in step with the installed app
 * version, using values stored under the gcm_data preferences. isRegistered needs a non-empty
 * stored registration id and isAppVersionCurrent. isAppVersionCurrent in turn needs the stored
 * version to match the installed one and no token refresh to be pending. subscribeTopics drops the
 * stored version's topic, then joins the general topic and the current version's topic.
 */
package com.selrivio.threemenmorrisnew.common.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushRegistration {

    /**
     * Returns 0 when the package lookup fails, after logging the error.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logError(PushRegistration.class.getSimpleName(), e);
        }
        return versionCode;
    }

    public static String getRegistrationId() {
        Context context = SelriVioApplication.appContext;
        String registrationId = UserDataStore.getStringPreference(context,
                "gcm_data",
                "gcm_registration_id");
        // Only logs whether an id exists, never its value.
        Log.d(PushRegistration.class.getSimpleName(), "Existing Registration: "
                + (registrationId != null && !registrationId.equals("") ? "present" : "none"));
        return registrationId;
    }

    /**
     * Nothing in this method updates the stored version. The deviceToken only decides whether each
     * subscription call is made.
     */
    public static void subscribeTopics(String deviceToken) {
        Context context = SelriVioApplication.appContext;
        int appVersion = PushRegistration.getAppVersionCode(context);
        String topic;

        int prevAppVersion = UserDataStore.getIntPreferenceOrZero(context,
                "gcm_data", "PREF_APP_VERSION");

        try {
            // Unsubscribing comes before subscribing on purpose. When the stored and installed
            // versions are equal, the same topic is left and then rejoined, so the device ends up
            // subscribed.
            topic = TopicType.APP_VERSION.buildTopic(prevAppVersion + "");
            unsubscribeFromTopic(deviceToken, topic);

        } catch (Exception e) {
            ErrorLogger.logError(PushRegistration.class.getSimpleName(), e);
        }

        // Empty data gives "/topics/GENERAL".
        topic = TopicType.GENERAL.buildTopic("");
        subscribeToTopic(deviceToken, topic);

        // The topic of the installed version, e.g. "/topics/APP_VERSION_11" for version code 11.
        topic = TopicType.APP_VERSION.buildTopic(appVersion + "");
        PushRegistration.subscribeToTopic(deviceToken, topic);

    }

    public static void subscribeToTopic(String deviceToken, String topic) {
        try {
            // The token is not passed to Firebase; a null or empty token just skips the call. Any
            // failure is logged and not rethrown.
            if (deviceToken != null && !deviceToken.equals("")) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        } catch (Exception e) {
            ErrorLogger.logError(PushRegistration.class.getSimpleName(), e);
        }
    }

    /**
     * While this flag is true, isAppVersionCurrent and therefore isRegistered return false.
     */
    public static void setTokenRefreshPending(boolean refreshPending) {
        UserDataStore.setBooleanPreference(SelriVioApplication.appContext,
                "gcm_data", "PREF_GCM_TOKEN_REFRESH", refreshPending);
    }

    public static void unsubscribeFromTopic(String deviceToken, String topic) {
        try {
            if (deviceToken != null && !deviceToken.equals("")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Exception e) {
            ErrorLogger.logError(PushRegistration.class.getSimpleName(), e);
        }
    }

    /**
     * Example: stored version 10 and installed version 11 give false; stored 11 and installed 11
     * with no pending refresh give true.
     */
    public static boolean isAppVersionCurrent() {
        boolean available = false;
        int prevAppVersion = UserDataStore.getIntPreferenceOrZero(SelriVioApplication.appContext,
                "gcm_data", "PREF_APP_VERSION");
        if (prevAppVersion == PushRegistration.getAppVersionCode(SelriVioApplication.appContext)
                && !PushRegistration.isTokenRefreshPending()) {
            available = true;
        }
        return available;
    }

    public static boolean isRegistered() {
        boolean registered = false;
        String registrationId = PushRegistration.getRegistrationId();
        if (registrationId != null && !registrationId.equals("") && PushRegistration.isAppVersionCurrent()) {
            registered = true;
        }
        return registered;
    }

    public static boolean isTokenRefreshPending() {
        return UserDataStore.getBooleanPreference(SelriVioApplication.appContext,
                "gcm_data", "PREF_GCM_TOKEN_REFRESH");
    }

}
