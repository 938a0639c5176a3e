package com.selrivio.threemenmorrisnew.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether the launch work that needs the network (info popup, push registration) runs.
 */
public class LaunchChecker {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, so that counts as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The launch network work runs only while a network is connected.
     */
    public static boolean shouldRun(Activity activity) {
        return isNetworkAvailable(activity);
    }
}
