/*
 * Geometry and rule helpers over a map from cell index to Cell, with a BoardType supplying the
 * adjacency and mill tables. findNearestCell and findCellInDirection turn touch coordinates into a
 * cell index, or -1. createCells builds one Cell per adjacency row, and hasMill and isBlocked read
 * the occupied flags.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import android.graphics.Point;

import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BoardUtils {

	/**
	 * Arguments are both x values and then both y values; callers pass (cellX, touchX, cellY,
	 * touchY).
	 */
	private static double distance(float x1, float x2, float y1, float y2) {
		return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
	}

	public static int randomSlot() {
		Random random = new SecureRandom();
		int min = 0;
		int max = 8;
		// Returns 0 to 8, any of the nine slots.
		return random.nextInt(max - min + 1);

	}

	/**
	 * Finds the closest center, then accepts it only if the touch lies inside a square of
	 * half-width tolerance around it. With tolerance 40, a touch 30 px right and 35 px down
	 * returns the index, while one 50 px right returns -1. Relies on each key equalling its cell's
	 * index.
	 */
	public static int findNearestCell(float x, float y,
			Map<Integer, Cell> cellsMap, float tolerance) {
		double distance = 300000;
		int index = -1;
		for (Integer key : cellsMap.keySet()) {
			double dist = distance(cellsMap.get(key).getPosX(), x, cellsMap
					.get(key).getPosY(), y);
			if (dist < distance) {
				distance = dist;
				index = cellsMap.get(key).getIndex();
			}
		}
		if (index >= 0
				&& ((Math.pow((cellsMap.get(index).getPosX() - x), 2) <= Math
						.pow(tolerance, 2)) && (Math.pow(
						(cellsMap.get(index).getPosY() - y), 2) <= Math.pow(
						tolerance, 2)))) {
			return index;
		} else {
			return -1;
		}
	}

	/**
	 * Picks the neighbour of index whose direction from index's center is within 30 degrees of the
	 * direction to the touch, preferring the smallest angle. For a neighbour straight to the right
	 * and a touch 10 px right and 3 px down, the gap is about 17 degrees, so that neighbour
	 * qualifies.
	 */
	public static int findCellInDirection(int index, float x, float y,
			Map<Integer, Cell> cellsMap, BoardType boardType) {
		Point c = new Point((int) cellsMap.get(index).getPosX(), (int) cellsMap
				.get(index).getPosY());
		Point n = new Point((int) x, (int) y);
		double deltaAngle = 30000;
		double distance = 300000;
		int close = -1;
		for (int j = 0; j < boardType.getAdjacency()[index].length; j++) {
			int adjIndex = boardType.getAdjacency()[index][j];
			Point adj = new Point((int) cellsMap.get(adjIndex).getPosX(),
					(int) cellsMap.get(adjIndex).getPosY());

			double angle = Math.toDegrees(Math.atan2(n.x - c.x, n.y - c.y)
					- Math.atan2(adj.x - c.x, adj.y - c.y));
			if (angle < 0)
				angle = -angle;
			// An angle past 180 is the same gap measured the long way round.
			if (angle > 180)
				angle = 360 - angle;
			if (angle <= 30) {
				if (angle < deltaAngle) {
					deltaAngle = angle;
					close = adjIndex;
					distance = distance(cellsMap.get(adjIndex).getPosX(), x, cellsMap
							.get(adjIndex).getPosY(), y);
				}
			}
		}
		// The move counts only if the touch is at least a quarter of the distance from the touch
		// to the chosen neighbour away from the starting cell.
		return ((close != -1) && (distance(
				cellsMap.get(index).getPosX(), x, cellsMap.get(index)
						.getPosY(), y) >= distance / 4)) ? close : -1;
	}

	/**
	 * Cells start unoccupied at 0,0; positions must be set before the touch helpers give useful
	 * results. Keys equal indexes.
	 */
	public static Map<Integer, Cell> createCells(BoardType boardType) {
		Map<Integer, Cell> cells = new HashMap<Integer, Cell>();

		for (int index = 0; index < boardType.getAdjacency().length; index++) {
			cells.put(index, new Cell(index));
		}
		return cells;

	}

	/**
	 * True when any mill line listed for index has all three of its cells occupied in this map.
	 */
	public static boolean hasMill(int index, Map<Integer, Cell> cellsMap,
			BoardType boardType) {

		for (int j = 0; j < boardType.getMills()[index].length; j++) {
			if (cellsMap.get(boardType.getMills()[index][j][0]).isOccupied()
					&& cellsMap.get(boardType.getMills()[index][j][1])
							.isOccupied()
					&& cellsMap.get(boardType.getMills()[index][j][2])
							.isOccupied()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false as soon as an occupied first-player cell has a neighbour free in both maps.
	 * Otherwise, including when there are no pieces or an exception is logged, it returns true.
	 */
	public static boolean isBlocked(Map<Integer, Cell> firstPlayerMap,
			Map<Integer, Cell> secondPlayerMap, BoardType boardType) {
		try {
			for (Integer key : firstPlayerMap.keySet()) {
				if (firstPlayerMap.get(key).isOccupied()) {
					for (int j = 0; j < boardType.getAdjacency()[firstPlayerMap
							.get(key).getIndex()].length; j++) {
						if (firstPlayerMap
								.get(boardType.getAdjacency()[secondPlayerMap
										.get(key).getIndex()][j]).isOccupied()
								|| secondPlayerMap
										.get(boardType.getAdjacency()[secondPlayerMap
												.get(key).getIndex()][j])
										.isOccupied()) {

						} else {
							return false;
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError(BoardUtils.class
					.getSimpleName(), e);
		}
		return true;
	}

}
