/*
 * Turns incoming push messages into either a stored popup or a system notification.
 * onMessageReceived reads the data map and parses an optional "message" JSON entry into an
 * InfoPopup. HTML_URL popups go to NotificationStore; other messages go to showNotification only
 * when their version allows it. showNotification picks the tap target from the popup's click
 * action or a clickActionId data entry, and stacks that target above HomeActivity. It takes the
 * text from the notification payload or the popup and posts the result under the shared static
 * counter notificationId.
 */
package com.selrivio.threemenmorrisnew.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.NotificationStore;
import com.selrivio.threemenmorrisnew.common.notification.InfoPopup;
import com.selrivio.threemenmorrisnew.common.notification.NotificationAction;
import com.selrivio.threemenmorrisnew.common.notification.PushRegistration;
import com.selrivio.threemenmorrisnew.view.activities.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Receives push messages and shows them as notifications.
 */
public class GcmIntentService extends FirebaseMessagingService {

    /**
     * Shared by all calls. Each posted notification uses the current value as both its
     * PendingIntent request code and its notification id, and the value is then incremented. Being
     * static, it starts again at 1 when the process restarts.
     */
    public static int notificationId = 1;

    /**
     * Any exception while building or posting the notification is caught and logged under this
     * class's name rather than propagated. The click-action steps have their own catches, so a
     * failed lookup still leaves the HomeActivity intent in place.
     */
    public static void showNotification(RemoteMessage remoteMessage, InfoPopup message, Map<String, String> notification) {
        try {
            Context ctx = SelriVioApplication.appContext;

            NotificationManager mNotificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Default tap target. It stays HomeActivity when there is no popup or clickActionId
            // entry, or when the code maps to no NotificationAction.
            Intent notificationIntent = new Intent(ctx, HomeActivity.class);
            if (message != null) {
                try {
                    // A popup takes precedence over the raw data map, and only its click action id
                    // and package are copied into the extras.
                    NotificationAction notificationAction = NotificationAction.fromCode(message.getClickActionId());
                    if (notificationAction != null) {
                        notificationIntent = notificationAction.createIntent();
                        notificationIntent.putExtra("click_action_id", message.getClickActionId());
                        notificationIntent.putExtra("click_action_package", message.getClickActionPackage());
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(HomeActivity.class.getSimpleName(), e);
                }
            } else if (notification.containsKey("clickActionId")) {
                // Reached only without a popup. A non-numeric clickActionId throws
                // NumberFormatException, which is logged and leaves the default intent.
                try {
                    int clickActionId = Integer.parseInt(notification.get("clickActionId"));
                    NotificationAction notificationAction = NotificationAction.fromCode(clickActionId);
                    if (notificationAction != null) {
                        notificationIntent = notificationAction.createIntent();

                        // Every data entry, not only the click action, is forwarded as a string
                        // extra, so the target screen receives the whole payload.
                        for (String key : notification.keySet()) {
                            notificationIntent.putExtra(key, notification.get(key));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(HomeActivity.class.getSimpleName(), e);
                }
            }
            // Set after both branches so it applies to whichever intent was chosen.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Set the entry intent in the notification
            Intent homeIntent = new Intent(ctx, HomeActivity.class);
            // HomeActivity sits below the target, so pressing back from the opened screen returns
            // to HomeActivity.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addNextIntent(homeIntent);
            stackBuilder.addNextIntent(notificationIntent);

            // FLAG_UPDATE_CURRENT with the per-notification request code means that a reused code,
            // for example 1 after a restart, replaces the earlier PendingIntent's extras with the
            // new ones.
            PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(ctx);

            mNotifyBuilder.setCategory("alarm");

            // getIdentifier returns 0 when no drawable has this name, and each icon call below is
            // skipped in that case.
            int icon = ctx.getResources().getIdentifier("ic_launcher", "drawable", ctx.getPackageName());
            int iconSmall = ctx.getResources().getIdentifier("ic_launcher", "drawable", ctx.getPackageName());
            // From Lollipop on, the notification also gets the grey accent color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNotifyBuilder.setColor(ctx.getResources().getColor(R.color.grey));
                if (iconSmall != 0)
                    mNotifyBuilder.setSmallIcon(iconSmall);
            } else {
                if (icon != 0)
                    mNotifyBuilder.setSmallIcon(icon);
            }

            if (icon != 0)
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), icon));

            // The Firebase notification payload is used first, then the popup. With neither, the
            // notification is posted without title or text.
            if (remoteMessage.getNotification() != null) {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(remoteMessage.getNotification().getTitle());
                // A Summary data entry adds both the expanded summary line and the collapsed
                // subtext.
                if (notification != null && notification.containsKey("Summary")) {
                    style.setSummaryText(notification.get("Summary"));
                    mNotifyBuilder.setSubText(notification.get("Summary"));
                }
                style.bigText(remoteMessage.getNotification().getBody());
                mNotifyBuilder.setStyle(style);
                mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                mNotifyBuilder.setAutoCancel(true);
                mNotifyBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
                mNotifyBuilder.setContentText(remoteMessage.getNotification().getBody());
            } else if (message != null) {
                // Used when there is no notification payload. Title, summary and body all come
                // from the popup.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(message.getTitle());
                mNotifyBuilder.setContentTitle(message.getTitle());
                style.setSummaryText(message.getSummary());
                mNotifyBuilder.setSubText(message.getSummary());
                style.bigText(message.getMessage());
                mNotifyBuilder.setContentText(message.getMessage());
                mNotifyBuilder.setStyle(style);
                mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                mNotifyBuilder.setAutoCancel(true);
            }

            mNotifyBuilder.setContentIntent(pendingIntent);

            // Post-increment: this notification takes the current id, and the next call gets the
            // following one.
            mNotificationManager.notify(notificationId++, mNotifyBuilder.build());
        } catch (Exception e) {
            ErrorLogger.logError(GcmIntentService.class.getSimpleName(), e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The custom key/value payload, which may be empty.
        Map<String, String> data = remoteMessage.getData();
        int appVersion = PushRegistration.getAppVersionCode(SelriVioApplication.appContext);

        InfoPopup message = null;
        // Without a "message" entry, message stays null and only the notification payload and the
        // data map drive the display.
        if (data.containsKey("message")) {
            Gson gson = new Gson();
            message = gson.fromJson(data.get("message"), InfoPopup.class);
        }

        // HTML_URL popups are only stored, never shown. Other popups are shown when their version
        // is 0, which passes on any install, or equals the installed version code. For example,
        // version 12 is shown on code 12 and dropped on code 11. Messages without a popup are
        // always shown.
        if (message != null && message.getType() == InfoPopup.PushMessageType.HTML_URL) {
            Log.d(GcmIntentService.class.getSimpleName(), "Message data payload: " + remoteMessage.getData());
            NotificationStore.saveNotification(message, this);
        } else if (message == null || message.getVersion() == 0 || message.getVersion() == appVersion) {
            showNotification(remoteMessage, message, data);
        }
    }
}
