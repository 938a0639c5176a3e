/*
 * Tests the AI board model through short move strings. m parses a string into a Move, play replays
 * a space-separated script on a new Board, and moves and str turn the generated moves back into a
 * set of strings, so whole move sets compare in one assertion. snapshot prints the cells, the side
 * to move, the piece counts and the hash, so make/undo and hash tests compare full positions as
 * one string. Board.piecesPerPlayer is static and shared by every board, so the test that changes
 * it restores it in finally.
 */
package com.selrivio.threemenmorrisnew.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selrivio.threemenmorrisnew.common.BoardType;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Rules of the AI's board model: move generation, mills, make/undo, hash and move heuristic. */
public class BoardTest {

    /** "5" drops on 5, "5>2" slides, "2x3" / "5>2x3" also take the piece on 3. */
    public static Move m(String s) {
        // Splitting on either separator gives "5>2x3" as [5, 2, 3], "2x3" as [2, 3] and "5" as
        // [5].
        String[] p = s.split("[>x]");
        boolean slide = s.contains(">");
        // -1 marks a drop, which is also what str checks to leave out the "from>" part.
        int from = slide ? Integer.parseInt(p[0]) : -1;
        int to = Integer.parseInt(p[slide ? 1 : 0]);
        // The removed cell is always the last part, so both "2x3" and "5>2x3" remove the piece on
        // 3.
        return s.contains("x") ? new Move(from, to, Integer.parseInt(p[p.length - 1])) : new Move(from, to);
    }

    /**
     * The inverse of m: getFrom -1 and getRemoved -1 drop their parts, so a capturing drop prints
     * as "2x3".
     */
    static String str(Move m) {
        return (m.getFrom() == -1 ? "" : m.getFrom() + ">") + m.getTo() + (m.getRemoved() == -1 ? "" : "x" + m.getRemoved());
    }

    /**
     * start is the player who moves first, and the moves are made in order. An empty script splits
     * to [""] and makes m throw NumberFormatException.
     */
    public static Board play(BoardType type, int start, String moves) {
        Board board = new Board(start, type);
        for (String s : moves.split(" ")) {
            board.makeMove(m(s));
        }
        return board;
    }

    static Board two(String moves) {
        return play(BoardType.TYPE_TWO, 0, moves);
    }

    /**
     * A set, so generation order does not affect the comparisons.
     */
    private static Set<String> moves(Board board) {
        Set<String> result = new HashSet<>();
        for (Move move : board.generateMoves(new HeuristicEvaluator())) {
            result.add(str(move));
        }
        return result;
    }

    private static Set<String> set(String moves) {
        return new HashSet<>(Arrays.asList(moves.split(" ")));
    }

    private static String snapshot(Board b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            s.append(b.pieceAt(i));
        }
        return s + " move=" + b.getCurrentPlayer() + " hand=" + b.getPiecesInHand() + " own=" + b.getPiecesLeft()
                + " opp=" + b.getOpponentPiecesLeft() + " hash=" + b.getHash();
    }

    @Test
    public void dropsWhileInHandThenSlidesToFreeNeighboursOfTheBoardType() {
        // After P0 drops on 0 and P1 on 1, P0 still has pieces in hand, so every free cell from 2
        // to 8 is a plain drop.
        assertEquals(set("2 3 4 5 6 7 8"), moves(two("0 1")));
        // P0 (0, 5, 7) against P1 (1, 3, 8): corner 0 may only go to the centre with diagonals.
        assertEquals(set("5>2 5>4 7>6 7>4"), moves(two("0 1 5 3 7 8")));
        // The same position on TYPE_ONE adds diagonals, so corner 0 gains the slide to the centre,
        // 0>4.
        assertEquals(set("0>4 5>2 5>4 7>6 7>4"), moves(play(BoardType.TYPE_ONE, 0, "0 1 5 3 7 8")));
    }

    @Test
    public void millCompletingMovesOnlyComeWithARemoval() {
        // A drop on 2 closes 0-1-2, so it appears only with a capture, as 2x3 or 2x4, and never as
        // plain "2".
        assertEquals(set("2x3 2x4 5 6 7 8"), moves(two("0 3 1 4")));
        // With four pieces each, P0's pieces in the mill 0-1-2 are protected while 8 is not.
        int saved = Board.piecesPerPlayer;
        // Raised to four so that a player can have a full mill plus one loose piece.
        Board.piecesPerPlayer = 4;
        try {
            // P0 closes 0-1-2 taking 6, P1 then holds 3 and 4, and P0 drops 8. P1's drop on 5
            // closes 3-4-5, so it must capture: the pieces in the mill are off limits, which
            // leaves only 8.
            Set<String> moves = moves(two("0 6 1 3 2x6 4 8"));
            assertTrue(moves.contains("5x8"));
            assertFalse(moves.contains("5x0") || moves.contains("5"));
        } finally {
            Board.piecesPerPlayer = saved;
        }
    }

    @Test
    public void wouldFormMillAndAllPiecesInMills() {
        Board board = two("0 3 1 4");
        // The arguments are from, to and player: a drop (-1) or a slide from 5 onto 2 both
        // complete 0-1-2 for P0.
        assertTrue(board.wouldFormMill(-1, 2, 0));
        assertTrue(board.wouldFormMill(5, 2, 0));
        assertFalse("the piece leaving the line can't close it", board.wouldFormMill(1, 2, 0));
        assertFalse(board.wouldFormMill(-1, 2, 1));
        assertTrue(board.wouldFormMill(-1, 5, 1));
        assertFalse(two("0 1 4").wouldFormMill(-1, 8, 0));
        // "0 1 4" puts P0 on 0 and 4. Only with diagonals is 0-4-8 a line, so dropping on 8 forms
        // a mill on TYPE_ONE and not on TYPE_TWO.
        assertTrue(play(BoardType.TYPE_ONE, 0, "0 1 4").wouldFormMill(-1, 8, 0));

        // After 2x3, P0's three pieces all sit in 0-1-2, while P1's lone piece on 4 is in no mill.
        board.makeMove(m("2x3"));
        assertTrue(board.allPiecesInMills(0));
        assertFalse(board.allPiecesInMills(1));
    }

    @Test
    public void undoRestoresEveryMoveOfAGameExactly() {
        // 16 plies, each the first move that doesn't end the game; every legal move on the way
        // (drops, slides, mill moves with their capture) is made and undone.
        Board board = new Board(1, BoardType.TYPE_TWO);
        // Counts drops, slides and capturing moves at indexes 0, 1 and 2.
        int[] kinds = new int[3];
        for (int ply = 0; ply < 16; ply++) {
            String before = snapshot(board);
            Move next = null;
            for (Move move : board.generateMoves(new HeuristicEvaluator())) {
                board.makeMove(move);
                // Each move must change the snapshot; otherwise a move that did nothing would also
                // pass the undo check.
                assertNotEquals(before, snapshot(board));
                board.undoMove(move);
                assertEquals("undo of " + str(move), before, snapshot(board));
                kinds[move.getRemoved() != -1 ? 2 : move.getFrom() == -1 ? 0 : 1]++;
                // Keeps the first non-capturing move as the ply actually played, so the game goes
                // on past the drops into slides without a capture ending it.
                next = next == null && move.getRemoved() == -1 ? move : next;
            }
            board.makeMove(next);
        }
        assertTrue(Arrays.toString(kinds), kinds[0] > 0 && kinds[1] > 0 && kinds[2] > 0);
    }

    @Test
    public void samePositionByOtherMoveOrdersHasTheSameHash() {
        // Both orders end with the same cells and the same side to move; since snapshot includes
        // the hash, this checks that the hash depends only on the position.
        assertEquals(snapshot(two("0 1 5 3 7 8 5>2 3>4 7>6")), snapshot(two("7 3 5 1 0 8 7>6 3>4 5>2")));
    }

    @Test
    public void differentPositionsHaveDifferentHashes() {
        // Lost: P1 closed 1-4-7 taking 2, P0 (0, 5) to move. Live: P0 (0, 4, 5), P1 (1, 3, 7), P1 to move.
        Board lost = two("0 1 2 4 5 7x2");
        Board live = two("0 1 2 3 4 7 2>5");
        // The positions differ in cells and in the side to move; the next assertion requires the
        // hashes alone to differ too.
        assertNotEquals(snapshot(lost), snapshot(live));
        assertNotEquals(lost.getHash(), live.getHash());
    }

    @Test
    public void heuristicRanksOwnMillThenBlockThenNeutralThenOpeningAMill() {
        // Scores as asserted: 9 for closing one's own mill with a capture, 8 for blocking the
        // opponent's two-in-a-row, 0 for a neutral move, and -2 for a slide that opens the
        // opponent's line.
        HeuristicEvaluator h = new HeuristicEvaluator();
        Board drop = two("0 3 1 4"); // P0 (0, 1) to move against P1 (3, 4)
        assertEquals(9, h.evaluate(drop, m("2x3")));
        assertEquals(8, h.evaluate(drop, m("5")));
        assertEquals(0, h.evaluate(drop, m("6")));
        // "5 3 0 4 8 6" leaves P0 on 0, 5 and 8 and P1 on 3, 4 and 6. Vacating 5 lets P1 complete
        // 3-4-5.
        Board slide = two("5 3 0 4 8 6"); // P0 (0, 5, 8) to move; leaving 5 opens P1's 3-4-5
        assertEquals(0, h.evaluate(slide, m("8>7")));
        assertEquals(-2, h.evaluate(slide, m("5>2")));
    }
}
