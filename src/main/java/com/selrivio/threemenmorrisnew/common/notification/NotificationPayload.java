package com.selrivio.threemenmorrisnew.common.notification;

/**
 * What a notification action needs from the notification that was clicked.
 */
public interface NotificationPayload {

    /**
     * The package a store-link action opens. InfoPopup answers with its code.
     */
    String getAppPackage();
}
