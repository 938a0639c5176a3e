/*
 * Maps integer codes carried by notifications to in-app destinations. Each constant's createIntent
 * builds the Intent to open and, for most constants, records an analytics event as a side effect.
 * fromCode resolves a code through a map filled once when the enum class loads. launch is a no-op
 * hook that only PLAY_STORE_LINK overrides, to open a store page directly.
 */
package com.selrivio.threemenmorrisnew.common.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.view.activities.BluetoothActivity;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;
import com.selrivio.threemenmorrisnew.view.activities.HomeActivity;
import com.selrivio.threemenmorrisnew.view.activities.LeaderBoardActivity;

import java.util.HashMap;
import java.util.Map;

public enum NotificationAction {

    BLUETOOTH_ACTIVITY(1, "Bluetooth Activity") {
        @Override
        public Intent createIntent() {

            Intent intent = new Intent(SelriVioApplication.appContext, BluetoothActivity.class);
            intent.putExtra("game_mode", GameMode.BLUETOOTH.getId());
            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationBluetoothModeClick", "NotificationBluetoothModeClick", "NotificationBluetoothModeClick");
            return intent;
        }
    },
    /**
     * Logs the click but returns no Intent, so callers must handle null here.
     */
    DEMO_ACTIVITY(2, "Demo Activity") {
        @Override
        public Intent createIntent() {

            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationDemoClick", "NotificationDemoClick", "NotificationDemoClick");
            return null;
        }
    },
    /**
     * The leaderboard screen is opened with the online game mode id.
     */
    LEADERBOARD_ACTIVITY(4, "LeaderBoard Activity") {
        @Override
        public Intent createIntent() {
            Intent intent = new Intent(SelriVioApplication.appContext, LeaderBoardActivity.class);
            intent.putExtra("game_mode", GameMode.ONLINE.getId());
            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationLeaderboardClick", "NotificationLeaderboardClick", "NotificationLeaderboardClick");
            return intent;
        }
    },
    ONLINE_MODE_ACTIVITY(5, "OnlineMode Activity") {
        @Override
        public Intent createIntent() {
            Intent intent = new Intent(SelriVioApplication.appContext, GamePlayActivity.class);
            intent.putExtra("game_mode", GameMode.ONLINE.getId());
            intent.putExtra("Provider", 1);
            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationOnlineClick", "NotificationOnlineClick", "NotificationOnlineClick");
            return intent;
        }
    },

    MULTIPLAYER_MODE_ACTIVITY(6, "MultiplayerMode Activity") {
        @Override
        public Intent createIntent() {
            Intent intent = new Intent(SelriVioApplication.appContext, GamePlayActivity.class);
            intent.putExtra("game_mode", GameMode.MULTI_PLAYER.getId());
            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationMultiPlayerClick", "NotificationMultiPlayerClick", "NotificationMultiPlayerClick");
            return intent;
        }
    },

    /**
     * Returns null and logs nothing.
     */
    HOW_TO_PLAY_ACTIVITY(8, "How To Play Activity") {
        @Override
        public Intent createIntent() {
            return null;
        }
    },
    /**
     * Both launch and createIntent are overridden: launch opens the store page for the payload's
     * package, while createIntent opens the home screen.
     */
    PLAY_STORE_LINK(9, "Play Store Link") {
        @Override
        public void launch(NotificationPayload payload) {
            String packageName = payload.getAppPackage();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                // The two flag constants are distinct bits, so adding them gives the same value as
                // OR-ing them. The activity starts in a fresh task because it is launched from the
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SelriVioApplication.appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The resolve check means that when nothing can open the web link either, the
                // method does nothing rather than throwing again.
                if (intent.resolveActivity(SelriVioApplication.appContext.getPackageManager()) != null) {
                    SelriVioApplication.appContext.startActivity(intent);
                }
            }
        }

        @Override
        public Intent createIntent() {
            Intent intent = new Intent(SelriVioApplication.appContext, HomeActivity.class);
            Analytics.logCategoryEvent(SelriVioApplication.appContext, "NotificationPlayStoreClick", "NotificationPlayStoreClick", "NotificationPlayStoreClick");
            return intent;
        }
    };

    /**
     * Filled in the static block because enum constants are constructed before static fields, so a
     * constructor could not register itself here.
     */
    private static final Map<Integer, NotificationAction> byCode = new HashMap<Integer, NotificationAction>();

    static {
        for (NotificationAction notificationAction : NotificationAction.values()) {
            byCode.put(notificationAction.getCode(), notificationAction);
        }
    }

    private final int code;
    private final String label;

    NotificationAction(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Codes are not contiguous (1, 2, 4, 5, 6, 8, 9). Any other code, such as 3, gives null.
     */
    public static NotificationAction fromCode(int code) {
        return byCode.get(code);
    }

    public int getCode() {
        return code;
    }

    /**
     * Default does nothing, so only PLAY_STORE_LINK reacts to launch.
     */
    public void launch(NotificationPayload payload) {}

    public abstract Intent createIntent();
}
