/*
 * Plays a full two-player match on one GamePlayActivity by touch through GameDriver. play waits
 * until the given player has the turn, touches from one cell to another (the same cell for a
 * drop), then checks the board string. In that string position i is cell i, X is player one and O
 * is player two. waitForRound waits for the round number and the faded start overlay before a
 * round's first move. Three rounds follow, and the match ends 2-1 for player one, with the result
 * texts and the replay intent checked.
 */
package com.selrivio.threemenmorrisnew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.GameState;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.settings.SettingType;
import com.selrivio.threemenmorrisnew.common.settings.SettingsPrefs;
import com.selrivio.threemenmorrisnew.common.settings.ToggleState;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerGameTest {

    private GamePlayActivity game;
    private GameState state;

    @Test
    public void twoPlayersPlayAMatchOnOneScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsPrefs.setToggle(context, SettingType.SOUND, ToggleState.OFF);
        // Multiplayer on TYPE_TWO, the board without diagonals. No first_turn extra is passed, and
        // round 1 opens with player one.
        Intent intent = new Intent(context, GamePlayActivity.class)
                .putExtra("game_mode", GameMode.MULTI_PLAYER.getId())
                .putExtra("game_type", BoardType.TYPE_TWO.getId());
        game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        // The activity's own GameState, read by reflection; the test polls it for turn, round and
        // score.
        state = GameDriver.state(game);
        waitForRound(1);

        // Round 1, player one first: drops, then slides; player two completes 3-4-5.
        play(Player.PLAYER_ONE, 0, 0, "X........");
        play(Player.PLAYER_TWO, 1, 1, "XO.......");
        play(Player.PLAYER_ONE, 4, 4, "XO..X....");
        play(Player.PLAYER_TWO, 8, 8, "XO..X...O");
        play(Player.PLAYER_ONE, 6, 6, "XO..X.X.O");
        play(Player.PLAYER_TWO, 3, 3, "XO.OX.X.O");
        // After the last drop nobody may touch until the move hint hands the turn to player one.
        assertNull(state.getCurrentTurn());
        // A touch while no player has the turn must leave the board unchanged.
        GameDriver.touch(game, 4, 5);
        assertEquals("XO.OX.X.O", GameDriver.board(state));
        // The first slide moves 4 to 7, which frees the centre.
        play(Player.PLAYER_ONE, 4, 7, "XO.O..XXO");
        play(Player.PLAYER_TWO, 1, 4, "X..OO.XXO");
        play(Player.PLAYER_ONE, 0, 1, ".X.OO.XXO");
        // Player two slides 8 to 5 and completes 3-4-5, which ends round 1 at 0-1.
        play(Player.PLAYER_TWO, 8, 5, ".X.OOOXX.");
        waitForRound(2);
        assertEquals(0, state.getScoreOne());
        assertEquals(1, state.getScoreTwo());

        // Round 2, player two first; player one completes 3-4-5 with its last drop.
        play(Player.PLAYER_TWO, 0, 0, "O........");
        play(Player.PLAYER_ONE, 3, 3, "O..X.....");
        play(Player.PLAYER_TWO, 1, 1, "OO.X.....");
        play(Player.PLAYER_ONE, 4, 4, "OO.XX....");
        play(Player.PLAYER_TWO, 6, 6, "OO.XX.O..");
        // Player one's third drop on 5 completes 3-4-5, which levels the score at 1-1.
        play(Player.PLAYER_ONE, 5, 5, "OO.XXXO..");
        waitForRound(3);

        // Round 3, player one first and wins the match 2 - 1.
        play(Player.PLAYER_ONE, 0, 0, "X........");
        play(Player.PLAYER_TWO, 3, 3, "X..O.....");
        play(Player.PLAYER_ONE, 1, 1, "XX.O.....");
        play(Player.PLAYER_TWO, 4, 4, "XX.OO....");
        // 0-1-2 completes for player one, which makes the score 2-1.
        play(Player.PLAYER_ONE, 2, 2, "XXXOO....");
        // One second of main-looper time for the result screen to be filled in.
        GameDriver.idle(1000);
        assertEquals(Player.PLAYER_ONE, state.getWinner());
        assertEquals("Player One Won...", ((TextView) game.findViewById(R.id.result_text)).getText().toString());
        assertEquals("Won by 2 - 1", ((TextView) game.findViewById(R.id.result_sub_text)).getText().toString());

        // PLAY AGAIN starts another two-player game, player two first.
        game.findViewById(R.id.play_again).performClick();
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(GameMode.MULTI_PLAYER.getId(), again.getIntExtra("game_mode", -1));
        // The next game's first_turn is player two, the player who did not open round 1 of this
        // match.
        assertEquals(Player.PLAYER_TWO.getId(), again.getIntExtra("first_turn", -1));
    }

    private void play(Player player, int from, int to, String expected) throws Exception {
        // Throws AssertionError if the player does not get the turn within 10 s.
        GameDriver.waitFor(() -> state.getCurrentTurn() == player, 10000);
        GameDriver.touch(game, from, to);
        assertEquals(expected, GameDriver.board(state));
    }

    /**
     * The round number can change before the overlay is gone, so both conditions are polled
     * together.
     */
    private void waitForRound(int round) throws Exception {
        // The round-start overlay has faded out.
        GameDriver.waitFor(() -> state.getRoundNumber() == round
                && game.findViewById(R.id.rl_help_layout).getVisibility() != View.VISIBLE, 10000);
    }
}
