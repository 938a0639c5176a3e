/*
 * On token refresh, marks a refresh as pending, reads the current instance token and, only if it
 * is non-null and non-empty, subscribes it to topics and clears the flag; otherwise the flag stays
 * set.
 */
package com.selrivio.threemenmorrisnew.service;

import com.selrivio.threemenmorrisnew.common.notification.PushRegistration;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Registers the new push token when the token is refreshed.
 */
public class CustomInstanceIdListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        PushRegistration.setTokenRefreshPending(true);
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.equals("")) {
            PushRegistration.subscribeTopics(token);
            PushRegistration.setTokenRefreshPending(false);
        }
    }
}
