package com.selrivio.threemenmorrisnew.c;

/**
 * Cached entry. Represents a single entry for the transposition table. A transposition table entry
 * includes the score of a given board position as well as search depth, the best move found and
 * whether the position caused an upper bound or a lower bound.
 */
public final class CacheEntry {

	private final int score;

	private final int depth;

	private final Move bestMove;

	private final boolean lowerBound;

	private final boolean upperBound;

	public CacheEntry(int score, int depth, Move bestMove, boolean lowerBound,
			boolean upperBound) {
		this.score = score;
		this.depth = depth;
		// Null when the node had no moves to search.
		this.bestMove = bestMove;
		// A lower bound is set when the search hit a beta cutoff. An upper bound is set when no
		// move reached alpha.
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public int getScore() {
		return score;
	}

	public int getDepth() {
		return depth;
	}

	public Move getBestMove() {
		return bestMove;
	}

	public boolean isLowerBound() {
		return lowerBound;
	}

	public boolean isUpperBound() {
		return upperBound;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CacheEntry other = (CacheEntry) obj;
		if (upperBound != other.upperBound) {
			return false;
		}
		if (bestMove == null) {
			if (other.bestMove != null) {
				return false;
			}
		} else if (!bestMove.equals(other.bestMove)) {
			return false;
		}
		if (lowerBound != other.lowerBound) {
			return false;
		}
		if (depth != other.depth) {
			return false;
		}
		return score == other.score;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (upperBound ? 1231 : 1237);
		result = prime * result + ((bestMove == null) ? 0 : bestMove.hashCode());
		result = prime * result + (lowerBound ? 1231 : 1237);
		result = prime * result + depth;
		result = prime * result + score;
		return result;
	}
}
