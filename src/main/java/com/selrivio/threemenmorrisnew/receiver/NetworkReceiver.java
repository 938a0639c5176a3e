package com.selrivio.threemenmorrisnew.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrivio.threemenmorrisnew.common.LaunchChecker;
import com.selrivio.threemenmorrisnew.common.notification.PushRegistration;
import com.google.firebase.iid.FirebaseInstanceId;

/*
Registers the push token again when this broadcast is received
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without a network connection the token cannot be fetched or subscribed, so the broadcast
        // is ignored.
        if (!LaunchChecker.isNetworkAvailable(context)) {
            return;
        }

        // Registers the push token off the main thread if it is not registered yet
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The pending flag is cleared only after a non-empty token was obtained and
                // subscribed; otherwise it stays set for the next broadcast.
                if (!PushRegistration.isRegistered()) {
                    final String token = FirebaseInstanceId.getInstance().getToken();
                    if (token != null && !token.equals("")) {
                        PushRegistration.subscribeTopics(token);
                        PushRegistration.setTokenRefreshPending(false);
                    }
                }
            }
        }).start();
    }
}
