package com.selrivio.threemenmorrisnew.a;

import com.selrivio.threemenmorrisnew.c.Board;
import com.selrivio.threemenmorrisnew.c.CacheEntry;
import com.selrivio.threemenmorrisnew.c.Evaluator;
import com.selrivio.threemenmorrisnew.c.HeuristicEvaluator;
import com.selrivio.threemenmorrisnew.c.Move;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An AI player implementation for the game. Moves are chosen by an iteratively deepened
 * alpha-beta minimax search backed by a transposition table. A heuristic evaluation function is
 * used to order the moves so that better plays are searched first and win tie breaks.
 */
public class MinimaxPlayer {

	private int maxDepth;

	private Board rootBoard;

	private Board searchBoard;

	private Evaluator evaluator;

	private long searchStartTime;

	private int timeLimit;

	private Map<Long, CacheEntry> transpositionTable;

	private volatile boolean stopRequested;
	
	private Move bestMove;
	
	private int bestScore;
	
	/**
	 * Counts only transposition table hits that were deep enough to use, not every visited node.
	 */
	int cacheHitCount = 0;

	/**
	 * Initializes a new AI player.
	 * 
	 * @param board
	 *            The current board position.
	 * @param maxDepth
	 *            The maximum depth that the minimax search should proceed to.
	 * @param timeLimit
	 *            The time limit in milliseconds allowed for computing the best move.
	 */
	public MinimaxPlayer(Board board, int maxDepth, int timeLimit) {
		this.rootBoard = board;
		this.maxDepth = maxDepth;
		this.timeLimit = timeLimit;
		this.evaluator = new HeuristicEvaluator();
		this.transpositionTable = new HashMap<Long, CacheEntry>();
		this.stopRequested = false;
		this.searchBoard = null;
		this.searchStartTime = 0;
		this.bestMove = null;
		// Starts below the lowest real score of -1000, so any searched move beats it.
		this.bestScore = -1001;
	}

	/**
	 * performs an alpha-beta pruned minimax search to compute the best move for the current
	 * player. alpha-beta pruning is an enhanced version of minimax that avoids walking through
	 * large sections of the game tree when we can ascertain that a given section can never alter
	 * the best overall decision anyway.
	 * 
	 * @param alpha
	 *            An alpha parameter to the search.
	 * @param beta
	 *            A beta parameter to the search.
	 * @param ply
	 *            The distance from the root of the search.
	 * @param depth
	 *            The remaining depth of search to the game tree.
	 * @return the score from the given search, or 10000 if the search was stopped
	 */
	private int alphaBeta(int alpha, int beta, int ply, int depth) {

		// if out of time or a stop requested, just return immediately
		if ((System.currentTimeMillis() - searchStartTime > timeLimit && bestMove != null)
				|| stopRequested) {
			stopRequested = false;
			// 10000 lies outside every real score range, so callers take an absolute value of
			// 10000 as an aborted search. The stop flag is cleared so that the next search can
			// run.
			return 10000;
		}

		// initialize alpha-beta range for this search
		int thisMax = alpha;
		int thisMin = beta;

		// if board is found in transposition table and depth/score is useful, apply it
		CacheEntry entry = transpositionTable.get(searchBoard.getHash());
		// An entry is only reused when it was searched at least as deep as the depth still wanted
		// here.
		if (entry != null && entry.getDepth() >= depth) {
			cacheHitCount++;
			if (entry.isLowerBound()) {
				thisMax = Math.max(thisMax, entry.getScore());
			}
			if (entry.isUpperBound()) {
				thisMin = Math.min(thisMin, entry.getScore());
			}
			// An entry with neither bound flag holds an exact score; otherwise the narrowed window
			// must close before the cached score can be returned.
			if ((!entry.isUpperBound() && !entry.isLowerBound()) || thisMax >= thisMin) {
				if (ply == 0) {
					bestMove = entry.getBestMove();
					bestScore = entry.getScore();
				}
				return entry.getScore();
			}
		}

		List<Move> moves = searchBoard.generateMoves(evaluator);
		
		// A side left with fewer than three pieces, or with no legal move, has lost, and that is
		// scored before any depth check.
		if (searchBoard.getPiecesLeft() >= 3 && !moves.isEmpty()) {

			if (depth == 0) {
				return evaluate();
			}

			// proceed with the search

			Move theBestMove = null;
			int theBestScore = -1001;
			for (Move move : moves) {
				searchBoard.makeMove(move);
				// Negamax: the window is negated and swapped, so the child is scored from the
				// opponent's side.
				int score = -alphaBeta(-thisMin, -thisMax, ply + 1, depth - 1);
				searchBoard.undoMove(move);
				// The abort value travels up through the negations, so either sign means the
				// search was stopped.
				if (Math.abs(score) == 10000) {
					return 10000; // search was stopped before done
				}
				if (score > theBestScore) {
					theBestScore = score;
					theBestMove = move;
				}
				if (score > thisMax) {
					thisMax = score;
					if (ply == 0) {
						bestMove = move;
						bestScore = score;
					}
				}
				// Beta cutoff; the remaining moves cannot change the parent's choice.
				if (thisMax >= thisMin) {
					break;
				}
			}

			// store the result of the search
			entry = new CacheEntry(theBestScore, depth, theBestMove, thisMax >= thisMin,
					theBestScore < thisMax);
			// Keyed only by the board hash, so a later entry for the same hash replaces the
			// earlier one whatever its depth.
			transpositionTable.put(searchBoard.getHash(), entry);
			return theBestScore;

		} else {
			// too few pieces or no moves to make = lose
			return -1000;
		}
	}

	private int evaluate() {
		int score = 0;
		// Example: 3 pieces against 2, mobility 4 against 1 and 1 mill against 0 gives 10 + 6 + 8
		// = 24.
		score += (searchBoard.getPiecesLeft() - searchBoard.getOpponentPiecesLeft()) * 10;
		score += (countMobility(searchBoard.getCurrentPlayer()) - 
				countMobility(searchBoard.getOpponent())) * 2;
		score += (countMills(searchBoard.getCurrentPlayer()) - 
				countMills(searchBoard.getOpponent())) * 8;
		return score;
	}

	private int countMills(int player) {
		int mills = 0;
		outer:
		for (List<Integer> millPositions : Board.mills) {
			for (int position : millPositions) {
				// Board cells hold player + 1, with 0 for an empty cell.
				if (searchBoard.pieceAt(position) != player + 1) {
					continue outer;
				}
			}
			mills++;
		}
		return mills;
	}
	
	/**
	 * returns the best move from the current position as determined by a minimax search.
	 *
	 * @return the best move from the current position
	 */
	public Move findBestMove() {
		bestMove = null;
		// A stop requested before this search began is stale and must not cut it short.
		stopRequested = false;
		searchStartTime = System.currentTimeMillis();
		// The search works on a copy, so makeMove and undoMove never change the caller's board.
		searchBoard = new Board(rootBoard);
		bestScore = -1001;

		Move lastBestMove = null;
		int lastBestScore = bestScore;
		// Iterative deepening: the depth grows by 2 up to maxDepth, and each finished pass keeps
		// its best move in case a later pass is cut off.
		int depth = (maxDepth % 2 == 0) ? 2 : 1;
		while (depth <= maxDepth) {
			int score = alphaBeta(-1001, 1001, 0, depth);
			if (Math.abs(score) != 10000) {
				lastBestMove = bestMove;
				depth += 2;
				lastBestScore = score;
				continue;
			}
			// search was stopped before done; keep the last completed result unless the
			// interrupted search found something better
			if (bestScore <= lastBestScore) {
				bestMove = lastBestMove;
				bestScore = lastBestScore;
			}
			break;
		}

		if (bestMove != null) {
			return bestMove;

		} else {
			// return anything, its going to lose anyway!
			List<Move> moves = rootBoard.generateMoves(evaluator);
			Move result = null;
			if (moves != null && moves.size() > 0) {
				// Only reached when no pass set a best move.
				result = moves.get(new SecureRandom().nextInt(moves.size()));
			}
			return result;
		}
	}

	public Move findAlternativeMove(Move previousMove) {
		// pick a move that differs from the previous one in both origin and destination
		List<Move> moves = rootBoard.generateMoves(evaluator);
		Move result = null;
		if (moves != null && moves.size() > 0) {
			result = previousMove;
			for (Move move : moves) {
				// Both origin and destination must differ. If no move qualifies, the previous move
				// is returned. previousMove must not be null once any move exists.
				if (move.getFrom() != previousMove.getFrom()
						&& move.getTo() != previousMove.getTo()) {
					result = move;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Set the maximum search depth for the minimax search
	 * 
	 * @param maxDepth
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public synchronized void stop() {
		this.stopRequested = true;
	}
	
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public int countMobility(int player) {
		int moves = 0;
		// Only the nine cells are scanned; a player with no free adjacent cell scores 0.
		for (int from = 0; from < 9; from++) {
			if (searchBoard.pieceAt(from) == player + 1) {
				for (int to : Board.adjacency.get(from)) {
					if (searchBoard.pieceAt(to) == 0) {
						moves++;
					}
				}
			}
		}
		return moves;
	}
}
