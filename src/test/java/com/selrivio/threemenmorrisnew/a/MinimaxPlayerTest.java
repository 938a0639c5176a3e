package com.selrivio.threemenmorrisnew.a;

import static com.selrivio.threemenmorrisnew.c.BoardTest.m;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrivio.threemenmorrisnew.c.Board;
import com.selrivio.threemenmorrisnew.c.BoardTest;
import com.selrivio.threemenmorrisnew.c.Move;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.Difficulty;
import com.selrivio.threemenmorrisnew.common.GameState;

import org.junit.Test;

/** The computer player's choices at the search depths of the difficulties, and cycle avoidance. */
public class MinimaxPlayerTest {

    /**
     * A TYPE_TWO board with player 0 moving first.
     */
    private static Board two(String moves) {
        return BoardTest.play(BoardType.TYPE_TWO, 0, moves);
    }

    /** Generous time limit, so the result does not depend on the machine's speed. */
    private static Move best(Board board, Difficulty level) {
        return new MinimaxPlayer(board, level.getSearchDepth(), 60000).findBestMove();
    }

    @Test
    public void completesItsMillRatherThanBlocking() {
        // Every difficulty, down to the shallowest search depth, must see a mill one move ahead.
        for (Difficulty level : Difficulty.values()) {
            Board board = two("0 3 1 4"); // P0 (0, 1) to move; P1 (3, 4) threatens 5
            Move move = best(board, level);
            assertEquals(level + " closes 0-1-2", 2, move.getTo());
            // Either of P1's pieces may be taken; neither 3 nor 4 is in a mill.
            assertTrue(level + " takes a piece", move.getRemoved() == 3 || move.getRemoved() == 4);
            // The search makes and undoes moves on the board it was given, so cell 2 must be empty
            // again afterwards.
            assertEquals("the search leaves the board alone", 0, board.pieceAt(2));
        }
    }

    @Test
    public void blocksTheOpponentsMillFromMedium() {
        // P1 (1) to move; P0 (0, 3) threatens 6.
        assertEquals(6, best(two("0 1 3"), Difficulty.MEDIUM).getTo());
        // EASY isn't required to block.
        assertEquals(6, best(two("0 1 3"), Difficulty.HARD).getTo());
    }

    @Test
    public void aStopLeftFromAnEarlierSearchDoesNotCutTheNextShort() {
        // The same player object is reused, so a stop from an earlier search must not end the next
        // search early.
        MinimaxPlayer player = new MinimaxPlayer(two("0 1 3"), Difficulty.MEDIUM.getSearchDepth(), 60000);
        for (int search = 0; search < 3; search++) {
            player.stop(); // e.g. a round reset after the last search had finished
            assertEquals("blocks 6, not a random drop", 6, player.findBestMove().getTo());
        }
    }

    @Test
    public void hardSeesAWinInThreePlies() {
        // P1 (1, 5) to move against P0 (0, 3, 4): dropping on 8 wins by 1>2 whatever P0 does, and
        // P0 can't close 0-3-6 next turn (only 3 itself touches 6).
        assertEquals("HARD drops on 8", 8, best(two("0 1 3 5 4"), Difficulty.HARD).getTo());
    }

    @Test
    public void cycleIsDetectedAndAvoidedWithAnotherMove() {
        GameState state = new GameState();
        for (String s : "5>4 4>5 5>4".split(" ")) {
            state.appendMove(m(s));
        }
        // Four alternating moves are not yet a cycle. Repeating 5>4 as the fifth move is one, and
        // any other move breaks it.
        assertFalse(state.endsWithCycle(m("4>5")));
        state.appendMove(m("4>5"));
        assertTrue(state.endsWithCycle(m("5>4")));
        assertFalse(state.endsWithCycle(m("7>4")));
        // P0 (0, 5, 7) to move against P1 (1, 3, 8); legal: 5>2, 5>4, 7>6, 7>4.
        Move other = new MinimaxPlayer(two("0 1 5 3 7 8"), 2, 60000).findAlternativeMove(m("5>4"));
        assertEquals(m("7>6"), other);
    }
}
