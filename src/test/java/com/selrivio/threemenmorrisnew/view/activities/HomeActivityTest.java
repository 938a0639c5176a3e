/*
 * Robolectric tests that drive HomeActivity through clicks on its views and check three things:
 * what it saves to shared preferences, which drawable each ImageView shows, and which intents it
 * starts. Each test builds the activity with home(), which first stores the sound toggle so that
 * the setting is in place before the activity is created. Clicks go through click(), which idles
 * the main looper so posted work runs before the assertions. Started intents are then read, in the
 * order they were started, from the application's shadow queue through next().
 */
package com.selrivio.threemenmorrisnew.view.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.*;
import com.selrivio.threemenmorrisnew.common.settings.*;
import com.selrivio.threemenmorrisnew.view.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The test application; the preferences and the started-activity queue read below all belong
     * to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the sound setting before buildActivity so the activity sees it during setup(), which
     * takes it through create, start and resume.
     */
    private HomeActivity home(boolean sound) {
        SettingsPrefs.setToggle(app, SettingType.SOUND, sound ? ToggleState.ON : ToggleState.OFF);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so views and started intents
        // are updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownRes(HomeActivity home, int id) {
        // Reads which drawable resource the ImageView's current drawable was created from, so icon
        // swaps can be checked by resource id.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent next() {
        // Takes the next intent the app started off the queue, or null when none is queued; each
        // call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent next(Class<?> screen) {
        Intent intent = next();
        // Checks that the intent targets the given screen by comparing its component's class name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void chosenDifficultyIsSavedShownAfterRestartAndPlayedBySinglePlayer() throws Exception {
        HomeActivity home = home(false);
        click(home, R.id.iv_hard);
        // The hard choice is stored at once in the "user_data" file under "game_hardness" as the
        // difficulty's id; 0 is only the default for a missing key.
        assertEquals(Difficulty.HARD.getId(),
                app.getSharedPreferences("user_data", Context.MODE_PRIVATE).getInt("game_hardness", 0));

        // A second activity reads the saved choice back, so the hard icon comes up in its selected
        // drawable.
        HomeActivity restarted = home(false);
        assertEquals(R.drawable.hard_mode_selected, shownRes(restarted, R.id.iv_hard));

        click(restarted, R.id.single_player);
        Intent game = next(GamePlayActivity.class);
        assertEquals(GameMode.SINGLE_PLAYER.getId(), game.getIntExtra("game_mode", -1));
        // The test adds a first-turn extra before building the game screen from this intent.
        game.putExtra("first_turn", Player.PLAYER_ONE.getId());
        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, game).setup().get();
        // Reading the game state shows that the saved difficulty reached single-player play.
        assertEquals(Difficulty.HARD, GameDriver.state(play).getDifficultyLevel());
    }

    @Test
    public void settingsPanelTogglesSoundOpensPrivacyPageAndCloses() throws Exception {
        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer that Robolectric creates, which tells whether a sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        HomeActivity home = home(true);
        View panel = home.findViewById(R.id.ll_settings_root);
        click(home, R.id.iv_settings);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.music, shownRes(home, R.id.iv_music));

        click(home, R.id.iv_music);
        assertEquals(ToggleState.OFF, SettingsPrefs.getToggle(app, SettingType.SOUND));
        assertEquals(R.drawable.music_mute, shownRes(home, R.id.iv_music));
        // This effect is played while sound is OFF, so it must create no player; the final count
        // of 1 checks that.
        AppUtils.playSoundEffect(home, AppUtils.SoundEffect.PUT_STONE);

        click(home, R.id.iv_music); // back ON: plays the confirmation effect on its own thread
        assertEquals(R.drawable.music, shownRes(home, R.id.iv_music));
        // Polls every 50 ms, for up to 20 seconds, until the effect's background thread creates a
        // player.
        for (long end = System.currentTimeMillis() + 20000; players.get() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // The extra wait lets any second, unwanted player creation show up before the count is
        // checked.
        Thread.sleep(300);
        assertEquals("one player, none while sound was OFF", 1, players.get());

        click(home, R.id.tv_privacy);
        // The privacy link opens a fixed web page with ACTION_VIEW rather than a screen of the
        // app.
        Intent privacy = next();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.policy-host.example/policy.html", privacy.getDataString());
        click(home, R.id.setting_close);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void menuButtonsStartTheirScreensAndRateFallsBackToWebPage() {
        HomeActivity home = home(false);
        click(home, R.id.iv_stats);
        next(SinglePlayerCareerActivity.class);
        click(home, R.id.share);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        click(home, R.id.rate);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        click(home, R.id.play_online);
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", next().getDataString());
        click(home, R.id.multi_player);
        assertEquals(GameMode.MULTI_PLAYER.getId(), next(GamePlayActivity.class).getIntExtra("game_mode", -1));

        // No store app: the web page is opened only when something can show it.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric starts an intent only if some activity resolves it,
        // so with nothing registered neither the market link nor the web page starts.
        click(home, R.id.rate);
        assertNull(next());
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.selrivio.threemenmorrisnew&hl=en");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Registers a fake browser for exactly the web-page intent, so only that intent resolves
        // from now on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        click(home, R.id.rate);
        // With no store app but a browser present, rate opens the store's web page instead.
        assertEquals(web, next().getData());
    }

    @Test
    public void bluetoothAsksForLocationAndStartsOnceGranted() {
        HomeActivity home = home(false);
        click(home, R.id.play_on_bluetooth);
        // Without the grant, the click starts the system permission request instead of the
        // Bluetooth screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction()); // not Bluetooth yet
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Delivers the grant by hand with the same request code; 0 is
        // PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, asked, new int[]{0});
        assertEquals(GameMode.BLUETOOTH.getId(), next(BluetoothActivity.class).getIntExtra("game_mode", -1));

        // Once the permission is granted, a second click goes straight to the Bluetooth screen
        // with no new request.
        click(home, R.id.play_on_bluetooth);
        next(BluetoothActivity.class);
    }

    @Test
    public void backClosesPopupThenSettingsThenLeaves() {
        // The saved HTML notification is committed before the activity is created, so the activity
        // finds it and later shows it in the popup.
        app.getSharedPreferences("gcm_data", Context.MODE_PRIVATE).edit().putString("gcm_html_notification",
                "{\"type\":\"HTML_URL\",\"code\":\"https://example.org/a\",\"version\":11,\"maxCount\":2}").commit();
        HomeActivity home = home(false);
        // Advancing the main clock by 600 ms runs the delayed work that shows the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(home, R.id.iv_settings);
        View popup = home.findViewById(R.id.ll_popup_root), panel = home.findViewById(R.id.ll_settings_root);
        assertEquals(View.VISIBLE, popup.getVisibility());

        // Back first closes the popup, then the settings panel; only the third back finishes the
        // activity.
        home.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
