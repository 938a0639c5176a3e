/*
 * Plays a whole single-player match on board TYPE_TWO at HARD difficulty by touching the board,
 * then checks the result text, the win or loss counters and the two screens reached from the
 * result. The computer's replies run on the activity's clock, so the test advances time through
 * GameDriver and polls GameState for the player's turn. This side's moves are picked at random
 * from the current board by GameDriver.randomMove with a fixed seed. The winner is not fixed, so
 * every final check branches on the recorded winner.
 */
package com.selrivio.threemenmorrisnew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.Difficulty;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.GameState;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.selrivio.threemenmorrisnew.common.settings.SettingType;
import com.selrivio.threemenmorrisnew.common.settings.SettingsPrefs;
import com.selrivio.threemenmorrisnew.common.settings.ToggleState;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;
import com.selrivio.threemenmorrisnew.view.activities.SinglePlayerCareerActivity;

import org.junit.Test;

import java.util.Random;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    @Test
    public void matchAgainstComputerIsPlayedByTouchAndCounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsPrefs.setToggle(context, SettingType.SOUND, ToggleState.OFF);
        // Difficulty goes under the game_hardness key of the user_data preferences before launch;
        // the counters checked later are read for HARD.
        UserDataStore.setIntPreference(context, "user_data", "game_hardness", Difficulty.HARD.getId());
        // first_turn PLAYER_ONE makes the human start, which the first wait relies on.
        Intent intent = new Intent(context, GamePlayActivity.class)
                .putExtra("game_mode", GameMode.SINGLE_PLAYER.getId())
                .putExtra("game_type", BoardType.TYPE_TWO.getId())
                .putExtra("first_turn", Player.PLAYER_ONE.getId());
        GamePlayActivity game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        GameState state = GameDriver.state(game);
        // Neighbour lists of TYPE_TWO, passed to randomMove so it can pick slides once the hand is
        // empty.
        Integer[][] adjacency = BoardType.TYPE_TWO.getAdjacency();

        // The round-start overlay comes first, then the player's turn.
        GameDriver.waitFor(() -> state.getCurrentTurn() == Player.PLAYER_ONE, 10000);
        GameDriver.touch(game, 4, 4);
        // Cell 4 is given as both cells of the touch, dropping X there before the computer
        // answers.
        assertEquals("....X....", GameDriver.board(state));
        GameDriver.waitFor(() -> state.getCurrentTurn() == Player.PLAYER_ONE, 10000);
        String afterComputer = GameDriver.board(state);
        // After the computer's reply exactly one O is on the board.
        assertEquals(1, afterComputer.chars().filter(c -> c == 'O').count());

        // Seed 7 makes the sequence of random choices repeatable; the boards they are applied to
        // still depend on the computer's moves.
        Random random = new Random(7);
        // 180 s of wall-clock time caps the loop, so a match that never ends fails instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 180000;
        while (!state.isGameOver()) {
            assertTrue("match did not end", System.currentTimeMillis() < deadline);
            GameDriver.pass(50);
            if (state.getCurrentTurn() == Player.PLAYER_ONE) {
                // A player takes a moment to answer: the computer's stone lands first.
                GameDriver.pass(400);
            }
            if (state.getCurrentTurn() == Player.PLAYER_ONE) {
                String before = GameDriver.board(state);
                // The hand flag tells randomMove whether this side still has stones to drop; it
                // returns {from, to} with a negative from for a drop, or null when it finds no
                // move, and the loop then just lets time pass again.
                int[] move = GameDriver.randomMove(before, state.getPiecesInHandCountOne() > 0, adjacency, random);
                if (move != null) {
                    // A drop is touched as its target twice, a slide as from then to; each move
                    // made must change the board string.
                    GameDriver.touch(game, move[0] < 0 ? move[1] : move[0], move[1]);
                    assertNotEquals(before, GameDriver.board(state));
                }
            }
        }
        // Lets the end-of-match delay pass before the result screen is read.
        GameDriver.idle(1000);

        boolean won = state.getWinner() == Player.PLAYER_ONE;
        TextView result = game.findViewById(R.id.result_text);
        assertEquals(won ? "Congratulations you won..." : "You lost this game...", result.getText().toString());
        // The match is expected to end in its third round.
        assertEquals(3, state.getRoundNumber());
        // Counters are kept per board type and difficulty; this test's fresh app starts them at
        // zero, so one match gives exactly one win or one loss.
        assertEquals(won ? 1 : 0, UserDataStore.getWinCount(context, BoardType.TYPE_TWO, Difficulty.HARD));
        assertEquals(won ? 0 : 1, UserDataStore.getLoseCount(context, BoardType.TYPE_TWO, Difficulty.HARD));

        // "Play again" starts a new single-player game with the other side first.
        game.findViewById(R.id.play_again).performClick();
        Intent again = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(GameMode.SINGLE_PLAYER.getId(), again.getIntExtra("game_mode", 0));
        // Example: if PLAYER_ONE started this game, the new intent asks for PLAYER_TWO first.
        assertEquals(state.getFirstTurn().getOpponent().getId(), again.getIntExtra("first_turn", -1));

        // The game's statistics button opens the screen that shows the new count.
        game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        game.findViewById(R.id.option_2).performClick();
        Intent stats = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        // Built from the intent the button started, so its HARD cells show the counts stored above
        // as text.
        SinglePlayerCareerActivity career = Robolectric.buildActivity(SinglePlayerCareerActivity.class, stats).setup().get();
        assertEquals(won ? "1" : "0", ((TextView) career.findViewById(R.id.tv_hard_win)).getText().toString());
        assertEquals(won ? "0" : "1", ((TextView) career.findViewById(R.id.tv_hard_lose)).getText().toString());
    }
}
