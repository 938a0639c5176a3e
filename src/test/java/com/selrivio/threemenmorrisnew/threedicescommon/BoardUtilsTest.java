/*
 * Tests BoardUtils on maps of cells 0 to 8 built by createCells. occupied marks the listed cells,
 * and laidOut places the cells on a 600 px board through AppUtils.layoutBoard. Occupancy decides
 * mills and blocking, and cell positions decide which cell a touch or a drag picks. It runs under
 * Robolectric because the direction lookup uses Android's Point.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.BoardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Board geometry and per-player cell maps of the drawn board (findCellInDirection uses Point). */
@RunWith(RobolectricTestRunner.class)
public class BoardUtilsTest {

    /**
     * Marks only the listed cells. A number missing from the map makes get return null and throw
     * NullPointerException.
     */
    private static Map<Integer, Cell> occupied(BoardType type, int... cells) {
        Map<Integer, Cell> map = BoardUtils.createCells(type);
        for (int cell : cells) {
            map.get(cell).setOccupied(true);
        }
        return map;
    }

    /** 600 px board, 100 px cells: columns and rows at 90, 300 and 510. */
    private static Map<Integer, Cell> laidOut(BoardType type) {
        Map<Integer, Cell> cells = BoardUtils.createCells(type);
        AppUtils.layoutBoard(600, cells, 100f);
        return cells;
    }

    @Test
    public void hasMillOnlyOnALineOfTheBoardType() {
        Map<Integer, Cell> row = occupied(BoardType.TYPE_TWO, 0, 1, 2, 4);
        // Cell 1 lies on the full row 0-1-2. Without diagonals, cell 4 has only row 3-4-5 and
        // column 1-4-7, and neither is full.
        assertTrue(BoardUtils.hasMill(1, row, BoardType.TYPE_TWO));
        assertFalse(BoardUtils.hasMill(4, row, BoardType.TYPE_TWO));
        // 0-4-8 counts as a line only on TYPE_ONE, which has diagonals.
        assertFalse(BoardUtils.hasMill(8, occupied(BoardType.TYPE_TWO, 0, 4, 8), BoardType.TYPE_TWO));
        assertTrue(BoardUtils.hasMill(8, occupied(BoardType.TYPE_ONE, 0, 4, 8), BoardType.TYPE_ONE));
    }

    @Test
    public void isBlockedWhenNoPieceHasAFreeNeighbour() {
        BoardType type = BoardType.TYPE_TWO;
        // The first map holds the player's pieces, the second the opponent's. Without diagonals, 0
        // neighbours only 1 and 3, and both are taken.
        assertTrue(BoardUtils.isBlocked(occupied(type, 0), occupied(type, 1, 3), type));
        assertFalse(BoardUtils.isBlocked(occupied(type, 0), occupied(type, 1), type));
        // Own pieces block too: 0 and 1 against 3, 2 and 4.
        assertTrue(BoardUtils.isBlocked(occupied(type, 0, 1), occupied(type, 2, 3, 4), type));
        assertFalse(BoardUtils.isBlocked(occupied(type, 0, 1), occupied(type, 2, 3), type));
    }

    @Test
    public void findNearestCellWithinTolerance() {
        Map<Integer, Cell> cells = laidOut(BoardType.TYPE_TWO);
        assertEquals(510f, cells.get(8).getPosY(), 0f);
        // (320, 280) is about 28 px from cell 4 at (300, 300), which is within 50.
        assertEquals(4, BoardUtils.findNearestCell(320, 280, cells, 50));
        // (60, 540) is about 42 px from cell 6 at (90, 510), which is still within 50.
        assertEquals(6, BoardUtils.findNearestCell(60, 540, cells, 50));
        // (370, 300) is 70 px from cell 4 and 140 px from cell 5, so no cell is within 50 and the
        // result is -1.
        assertEquals(-1, BoardUtils.findNearestCell(370, 300, cells, 50));
    }

    @Test
    public void findCellInDirectionFollowsTheDrag() {
        BoardType two = BoardType.TYPE_TWO;
        Map<Integer, Cell> cells = laidOut(two);
        // From cell 4 at (300, 300), a drag to (310, 180) points mostly up, toward cell 1 at (300,
        // 90).
        assertEquals(1, BoardUtils.findCellInDirection(4, 310, 180, cells, two));
        assertEquals(5, BoardUtils.findCellInDirection(4, 420, 290, cells, two));
        // From corner 0 at (90, 90), a drag to (95, 200) points down, toward cell 3.
        assertEquals(3, BoardUtils.findCellInDirection(0, 95, 200, cells, two));
        // A 5 px drag is below the distance needed to count as a direction.
        assertEquals("too short a drag", -1, BoardUtils.findCellInDirection(4, 305, 300, cells, two));
        // A diagonal drag from a corner leads nowhere without diagonals, to the centre with them.
        assertEquals(-1, BoardUtils.findCellInDirection(0, 200, 200, cells, two));
        assertEquals(4, BoardUtils.findCellInDirection(0, 200, 200, laidOut(BoardType.TYPE_ONE), BoardType.TYPE_ONE));
    }
}
