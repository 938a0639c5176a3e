package com.selrivio.threemenmorrisnew.c;

/**
 * Evaluates a move by giving a score with a higher/more-positive value then other moves considered
 * superior. The heuristic for this game considers forming mills more valuable then any other move,
 * considers blocking the other player's mills good, and considers moves that open a mill for the
 * opponent as being the worst moves. A more positive scored move is considered first by the
 * minimax search.
 */
public class HeuristicEvaluator implements Evaluator {

	public int evaluate(Board board, Move move) {
		if (board.wouldFormMill(move.getFrom(), move.getTo(), board.getCurrentPlayer())) {
			// Completing one's own mill always ranks first, even above a block.
			return 9;
		} else if (board.wouldFormMill(move.getFrom(), move.getTo(), board.getOpponent())) {
			// the move blocks a square where the opponent could complete a mill
			for (int i : Board.adjacency.get(move.getTo())) {
				if (board.pieceAt(i) == board.getOpponent() + 1) {
					// The block scores higher when an opponent piece sits next to the target and
					// could itself move into the cell.
					return 8;
				}
			}
			return 4;
		} else if (board.wouldFormMill(-1, move.getFrom(), board.getOpponent())) {
			// moving away frees a square where the opponent could complete a mill
			for (int i : Board.adjacency.get(move.getFrom())) {
				if (board.pieceAt(i) == board.getOpponent() + 1) {
					return -2;
				}
			}
			return -1;
		} else {
			return 0;
		}
	}

}
