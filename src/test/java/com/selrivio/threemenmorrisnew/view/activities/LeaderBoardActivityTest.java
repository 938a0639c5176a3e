/*
 * Robolectric test for LeaderBoardActivity. The leaderboard button signs in first and then starts
 * the board for a result, and a later click, already signed in, opens the board at once. The
 * quick-game button starts the game screen in online mode.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.UserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardActivityTest {

    @Test
    public void leaderboardSignsInAndOpensBoardAndQuickGameOpensOnlineGame() {
        Context context = RuntimeEnvironment.getApplication();
        LeaderBoardActivity screen = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();

        screen.findViewById(R.id.leaderboard).performClick();
        // Idling runs the posted connection callback; after it, the board is started with request
        // code 999 and the leaderboard id from resources.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult board = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(999, board.requestCode);
        assertEquals(context.getString(R.string.leaderboard_id),
                board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // By the time the board starts, the latest dialog is already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The closed dialog's dots no longer animate on the main thread.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Signing in leaves a non-empty token saved.
        assertTrue(UserDataStore.getGooglePlusToken(context).length() > 0);

        // Signed in already: the board opens at once.
        screen.findViewById(R.id.leaderboard).performClick();
        // There is no idle here: already signed in, the activity starts the board during the click
        // itself.
        assertEquals(999, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.findViewById(R.id.quick_game).performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), game.getComponent().getClassName());
        // Passing 0 as the default means the assertion holds only when the extra really carries
        // the online mode's id.
        assertEquals(GameMode.ONLINE.getId(), game.getIntExtra("game_mode", 0));
    }
}
