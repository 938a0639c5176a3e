package com.selrivio.threemenmorrisnew.common;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in and game problem messages of the online screens, shown through DialogHelper.
 */
public class AlertDialogs {

    /**
     * Starts the resolution of a failed sign-in for a result under requestCode and returns true;
     * without a resolution the message is shown and false is returned.
     */
    public static boolean resolveSignInError(Activity activity, GoogleApiClient apiClient,
                                             ConnectionResult result, int requestCode,
                                             String message) {
        // Only a result with a resolution can be started; any other failure shows the message
        // instead.
        if (result.hasResolution()) {
            try {
                // The outcome comes back to the activity's onActivityResult under requestCode.
                // True tells the caller a resolution is now running.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The error is logged before reconnecting, so the failed send is recorded even if
                // the new attempt fails too.
                ErrorLogger.logError(AlertDialogs.class.getSimpleName(), e);
                // The resolution is gone; connecting again gives a fresh result.
                apiClient.connect();
                return false;
            }
        }
        showGameProblem(activity, message);
        return false;
    }

    /**
     * True when every listed string resource holds a value.
     */
    public static boolean checkResources(Activity activity, int[] resourceIds) {
        // An empty array gives true. An id that doesn't exist throws from getString instead of
        // giving false.
        for (int resourceId : resourceIds) {
            if (activity.getString(resourceId).length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static void showErrorDialog(int width, int height, Activity activity, int requestCode,
                                       int responseCode, int messageId) {
        DialogHelper.showMessageDialog(activity, activity.getString(messageId), width, height);
    }

    public static void showGameProblem(Activity activity, String message) {
        // Five sixths of the screen width by a third of its height. For example, 900 x 1600 px
        // gives 750 x 533 (integer division). Multiplying before dividing keeps the width exact.
        DialogHelper.showMessageDialog(activity, message, AppUtils.getScreenWidth(activity) * 5 / 6,
                AppUtils.getScreenHeight(activity) / 3);
    }
}
