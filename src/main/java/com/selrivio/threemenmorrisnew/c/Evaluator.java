package com.selrivio.threemenmorrisnew.c;

/**
 * Evaluates a given move from the given position.
 */
public interface Evaluator {

	/**
	 * Evaluate a move from a board position.
	 * 
	 * @param board The board position.
	 * @param move The move to evaluate.
	 * @return An integer representing a heuristic score.
	 */
	public int evaluate(Board board, Move move);

}
