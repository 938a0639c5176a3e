/*
 * Drives push handling end to end under Robolectric. Messages enter through
 * GcmIntentService.onMessageReceived as a RemoteMessage whose "message" data is JSON, and posted
 * notifications are read back from the shadow NotificationManager. HomeActivity launches show the
 * stored popup and act on click extras. Topic registration runs on background threads, so
 * launchHome and waitFor poll the subscribed topics or the gcm_data refresh flag while idling the
 * main looper. setUp turns sound off and unsubscribes every topic, so each test starts with no
 * subscriptions.
 */
package com.selrivio.threemenmorrisnew.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.*;
import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.settings.*;
import com.selrivio.threemenmorrisnew.view.activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Version 11 matches the APP_VERSION_11 topic in TOPICS.
     * popupForAnotherVersionIsClearedNotShown makes a version 10 copy by replacing ":11".
     */
    private static final String NEWS =
            "{\"type\":\"HTML_URL\",\"code\":\"https://example.org/news\",\"version\":11,\"maxCount\":2}";
    private static final Set<String> TOPICS = Set.of("/topics/GENERAL", "/topics/APP_VERSION_11");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the tests read for the token-refresh flag and the stored HTML
     * message.
     */
    private final SharedPreferences gcm = app.getSharedPreferences("gcm_data", Context.MODE_PRIVATE);
    private final FirebaseMessaging messaging = FirebaseMessaging.getInstance();

    @Before
    public void setUp() {
        SettingsPrefs.setToggle(app, SettingType.SOUND, ToggleState.OFF);
        messaging.getSubscribedTopics().forEach(messaging::unsubscribeFromTopic);
    }

    private void receive(String messageJson) {
        // A freshly created service instance per message, as the system creates the service before
        // delivering.
        Robolectric.buildService(GcmIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("message", messageJson), null));
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private HomeActivity launchHome(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Registration runs on the home screen's own thread, so the topics are polled until both
        // appear.
        waitFor(() -> messaging.getSubscribedTopics().containsAll(TOPICS)); // its registration thread
        return home;
    }

    private static boolean waitFor(BooleanSupplier done) throws Exception {
        // Polls every 50 ms for up to 20 s, running the main looper's queued tasks each round so
        // that work posted from background threads is handled. It returns the final check, so a
        // timeout shows as false.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    public void tokenRefreshSubscribesTopicsAndClearsRefreshFlag() {
        Robolectric.buildService(CustomInstanceIdListenerService.class).create().get().onTokenRefresh();
        assertEquals(TOPICS, messaging.getSubscribedTopics());
        // The default of true makes this fail both when the key is missing and when it is still
        // set.
        assertFalse(gcm.getBoolean("PREF_GCM_TOKEN_REFRESH", true));

        // An update to version 12 joins its own version's topic.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 12;
        Robolectric.buildService(CustomInstanceIdListenerService.class).create().get().onTokenRefresh();
        assertTrue(messaging.getSubscribedTopics().contains("/topics/APP_VERSION_12"));
    }

    @Test
    public void notificationOpensItsScreenAboveHomeAndOtherVersionsAreDropped() {
        // A clickActionId message for the current version posts one notification. Its content
        // intent holds a back stack with HomeActivity first and the target screen last.
        receive("{\"clickActionId\":6,\"version\":11}");
        assertEquals(1, posted().size());
        Intent[] stack = shadowOf(posted().get(0).contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent target = stack[stack.length - 1];
        assertEquals(GamePlayActivity.class.getName(), target.getComponent().getClassName());
        // Click action 6 opens GamePlayActivity in multiplayer mode.
        assertEquals(GameMode.MULTI_PLAYER.getId(), target.getIntExtra("game_mode", -1));

        // A message for version 12 posts nothing, so the count stays at 1.
        receive("{\"clickActionId\":6,\"version\":12}");
        assertEquals(1, posted().size());
    }

    @Test
    public void htmlMessageIsShownInPopupOnNextHomeLaunch() throws Exception {
        // An HTML_URL message posts no notification; it is saved and shown in the popup at the
        // next home launch.
        receive(NEWS);
        assertTrue(posted().isEmpty());
        HomeActivity home = launchHome(new Intent());
        View popup = home.findViewById(R.id.ll_popup_root);
        assertEquals(View.VISIBLE, popup.getVisibility());
        WebView web = home.findViewById(R.id.wv_about);
        assertEquals("https://example.org/news", shadowOf(web).getLastLoadedUrl());
        home.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void popupForAnotherVersionIsClearedNotShown() throws Exception {
        // commit writes synchronously, so the stored version 10 message is already there when home
        // reads it.
        gcm.edit().putString("gcm_html_notification", NEWS.replace(":11", ":10")).commit();
        HomeActivity home = launchHome(new Intent());
        assertNull(gcm.getString("gcm_html_notification", null));
        assertEquals(View.GONE, home.findViewById(R.id.ll_popup_root).getVisibility());
    }

    @Test
    public void clickIntentOpensActionScreenAndStoreLinkOpensStorePage() throws Exception {
        // A click_action_id extra of 1 on the launching intent makes home start BluetoothActivity.
        launchHome(new Intent().putExtra("click_action_id", 1));
        assertEquals(BluetoothActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A store-link notification opens home, which opens the package's store page.
        receive("{\"clickActionId\":9,\"clickActionPackage\":\"com.other.game\",\"version\":11}");
        Intent[] stack = shadowOf(posted().get(0).contentIntent).getSavedIntents();
        // Home is launched with the last intent of the notification's stack, as a tap would, and
        // it starts a market intent for that package.
        launchHome(stack[stack.length - 1]);
        assertEquals("market://details?id=com.other.game",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void networkBroadcastRegistersOnlyWhenConnected() throws Exception {
        // Keeps the connected network info so it can be restored after the offline half.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Marks a refresh as pending. While offline, the receiver must leave the flag set and
        // subscribe nothing.
        gcm.edit().putBoolean("PREF_GCM_TOKEN_REFRESH", true).commit();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives any background registration time to run, so an empty topic set means it
        // did not start, not just that it had not finished yet.
        Thread.sleep(300);
        assertTrue(messaging.getSubscribedTopics().isEmpty());
        assertTrue(gcm.getBoolean("PREF_GCM_TOKEN_REFRESH", false));

        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registration runs on the receiver's own thread; the cleared flag marks that it is done.
        assertTrue(waitFor(() -> !gcm.getBoolean("PREF_GCM_TOKEN_REFRESH", true))); // own thread
        assertEquals(TOPICS, messaging.getSubscribedTopics());
    }
}
