package com.selrivio.threemenmorrisnew.c;

import com.selrivio.threemenmorrisnew.common.BoardType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents a board position in the game.
 */
public class Board {

	public static int piecesPerPlayer = 3;
	
	public static List<List<Integer>> adjacency;
	
	public static List<List<Integer>> mills;
	
	public static List<List<Integer>> adjacencyOne;

	public static List<List<Integer>> millsOne;
	
	public static List<List<Integer>> adjacencyTwo;

	public static List<List<Integer>> millsTwo;

	/**
	 * The hash is a base-3 number with one digit per cell, 0 for empty and player + 1 for a piece.
	 * Higher powers hold the side to move and the count of pieces taken from hand.
	 */
	private static long[] powersOfThree;

	static {
		List<List<Integer>> adjacency = new ArrayList<List<Integer>>();
		for (int i = 0; i < BoardType.TYPE_ONE.getAdjacency().length; i++) {
			adjacency.add(Collections.unmodifiableList(
					Arrays.asList(BoardType.TYPE_ONE.getAdjacency()[i])));
		}
		adjacencyOne = Collections.unmodifiableList(adjacency);

		List<List<Integer>> mills1 = new ArrayList<List<Integer>>();
		for (int i = 0; i < BoardType.TYPE_ONE.getWinLines().length; i++) {
			mills1.add(Collections.unmodifiableList(
					Arrays.asList(BoardType.TYPE_ONE.getWinLines()[i])));
		}
		millsOne = Collections.unmodifiableList(mills1);

		List<List<Integer>> adjacency2 = new ArrayList<List<Integer>>();
		for (int i = 0; i < BoardType.TYPE_TWO.getAdjacency().length; i++) {
			adjacency2.add(Collections.unmodifiableList(
					Arrays.asList(BoardType.TYPE_TWO.getAdjacency()[i])));
		}
		adjacencyTwo = Collections.unmodifiableList(adjacency2);

		List<List<Integer>> mills2 = new ArrayList<List<Integer>>();
		for (int i = 0; i < BoardType.TYPE_TWO.getWinLines().length; i++) {
			mills2.add(Collections.unmodifiableList(
					Arrays.asList(BoardType.TYPE_TWO.getWinLines()[i])));
		}
		millsTwo = Collections.unmodifiableList(mills2);

		// 3^39 is the largest power that still fits in a long, so the higher entries wrap around;
		// only indexes up to 10 are used.
		powersOfThree = new long[64];
		powersOfThree[0] = 1;
		for (int i = 1; i < powersOfThree.length; i++) {
			powersOfThree[i] = powersOfThree[i - 1] * 3;
		}
	}

	private int currentPlayer;

	private int[] cells;

	private int[] piecesInHand;

	private int[] piecesLeft;

	private long hash;

	/**
	 * Sets up an initial board position
	 * 
	 * @param currentPlayer The player to move first.
	 * @param type The board layout to use.
	 */
	public Board(int currentPlayer, BoardType type) {
		// array entries are already zero (empty) in java, filling is not really needed
		this.cells = new int[9];
		for (int i = 0; i < cells.length; i++) {
			this.cells[i] = 0;
		}
		this.currentPlayer = currentPlayer;
		// Sets the shared static layout, so every Board and the evaluator use the layout of the
		// last board built.
		Board.adjacency = type == BoardType.TYPE_ONE ? adjacencyOne : adjacencyTwo;
		Board.mills = type == BoardType.TYPE_ONE ? millsOne : millsTwo;
		this.piecesInHand = new int[2];
		this.piecesInHand[1] = Board.piecesPerPlayer;
		this.piecesInHand[0] = Board.piecesPerPlayer;
		this.piecesLeft = new int[2];
		this.piecesLeft[1] = Board.piecesPerPlayer;
		this.piecesLeft[0] = Board.piecesPerPlayer;
		// The hash starts at 0 even when player 1 moves first, so the hash of a position depends
		// on which player started.
		hash = 0;
	}

	/**
	 * Clones a board position
	 * 
	 * @param board The board position to clone.
	 */
	public Board(Board board) {
		this.cells = board.cells.clone();
		this.currentPlayer = board.currentPlayer;
		this.piecesInHand = board.piecesInHand.clone();
		this.piecesLeft = board.piecesLeft.clone();
		this.hash = board.hash;
	}

	private void placePiece(int where, int player) {
		cells[where] = player + 1;
		// Example: player 1 at cell 2 adds 2 * 3^2 = 18.
		hash += cells[where] * powersOfThree[where];
	}

	private void removePiece(int where) {
		hash -= cells[where] * powersOfThree[where];
		cells[where] = 0;
	}

	private void takeFromHand() {
		// The term for pieces taken from hand is removed and added back around the count change,
		// so the hash follows the new count.
		hash -= (Board.piecesPerPlayer * 2 - piecesInHand[0] - piecesInHand[1])
				* powersOfThree[10];
		piecesInHand[currentPlayer]--;
		hash += (Board.piecesPerPlayer * 2 - piecesInHand[0] - piecesInHand[1])
				* powersOfThree[10];
	}

	private void returnToHand() {
		hash -= (Board.piecesPerPlayer * 2 - piecesInHand[0] - piecesInHand[1])
				* powersOfThree[10];
		piecesInHand[currentPlayer]++;
		hash += (Board.piecesPerPlayer * 2 - piecesInHand[0] - piecesInHand[1])
				* powersOfThree[10];
	}

	private void switchPlayer() {
		// Uses digit 9, just above the nine cell digits, so the player term never mixes with cell
		// contents.
		hash -= currentPlayer * powersOfThree[9];
		currentPlayer = getOpponent();
		hash += currentPlayer * powersOfThree[9];
	}

	/**
	 * Gives the next player to move (first player == 0)
	 * 
	 * @return The player who moves next in this position
	 */
	public int getCurrentPlayer() {
		return currentPlayer;
	}

	/**
	 * Gives the opponent (relative to the next player to move)
	 * 
	 * @return The opponent relative to the next player to move
	 */
	public int getOpponent() {
		return (currentPlayer + 1) % 2;
	}

	/**
	 * Returns what is present at a given location: 0 if empty, otherwise the player + 1.
	 * 
	 * @param where The location to check on the board (origin = 0)
	 * @return What is present at the location.
	 */
	public int pieceAt(int where) {
		if (where < 0 || where >= 9) {
			throw new IllegalArgumentException();
		}
		return cells[where];
	}

	/**
	 * Generates all the legal moves for the current player in this position.
	 * 
	 * @return The list of legal moves for the current player.
	 */
	public List<Move> generateMoves(Evaluator evaluator) {
		if (evaluator == null) {
			evaluator = new Evaluator() {
				public int evaluate(Board board, Move move) {
					return 0;
				}
			};
		}
		SortedSet<ScoredMove> result = new TreeSet<ScoredMove>();

		if (getPiecesInHand() > 0) {
			// select any available location
			// still have pieces in hand
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] == 0) {
					Move move = new Move(i);
					// A drop that completes a mill is expanded into one move for each piece that
					// may be removed, and carries no plain version.
					if (wouldFormMill(-1, i, currentPlayer)) {
						addRemovalMoves(result, move, evaluator);
					} else {
						result.add(new ScoredMove(move, evaluator.evaluate(this, move)));
					}
				}
			}

		} else {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] == currentPlayer + 1) {
					for (int j : adjacency.get(i)) {
						if (cells[j] == 0) {
							Move move = new Move(i, j);
							if (wouldFormMill(i, j, currentPlayer)) {
								addRemovalMoves(result, move, evaluator);
							} else {
								result.add(new ScoredMove(move, evaluator.evaluate(this, move)));
							}
						}
					}
				}
			}
		}
		List<Move> moves = new ArrayList<Move>();
		for (ScoredMove smove : result) {
			moves.add(smove.getMove());
		}
		return moves;
	}

	private void addRemovalMoves(SortedSet<ScoredMove> moveSet, Move move,
			Evaluator evaluator) {
		// Opponent pieces in mills may only be taken when every opponent piece is in a mill.
		boolean canRemovePieceInMill = allPiecesInMills(getOpponent());
		for (int where = 0; where < cells.length; where++) {
			if (cells[where] == getOpponent() + 1) {
				if (canRemovePieceInMill || !wouldFormMill(-1, where, getOpponent())) {
					move = new Move(move.getFrom(), move.getTo(), where);
					moveSet.add(new ScoredMove(move, evaluator.evaluate(this, move)));
				}
			}
		}
	}

	/**
	 * Make the given move in this board position. Assumes that move is valid.
	 * 
	 * @param move The move to make
	 */
	public void makeMove(Move move) {
		if (move.getFrom() == -1) {
			takeFromHand();
		} else {
			removePiece(move.getFrom());
		}
		placePiece(move.getTo(), currentPlayer);
		// piecesLeft counts pieces still owned, hand pieces included, so it only drops on a
		// capture.
		if (move.getRemoved() != -1) {
			removePiece(move.getRemoved());
			piecesLeft[getOpponent()]--;
		}
		switchPlayer();
	}

	/**
	 * Undoes the given move in this board position. Assumes that the move is valid and the last move
	 * made in this position.
	 * 
	 * @param move The move to undo
	 */
	public void undoMove(Move move) {
		// Steps run in reverse order of makeMove, starting by switching back to the player who
		// moved.
		switchPlayer();
		if (move.getFrom() == -1) {
			returnToHand();
		} else {
			placePiece(move.getFrom(), currentPlayer);
		}
		removePiece(move.getTo());
		if (move.getRemoved() != -1) {
			placePiece(move.getRemoved(), getOpponent());
			piecesLeft[getOpponent()]++;
		}
	}

	/**
	 * Checks whether moving a piece of the given player from one location to another would
	 * complete a mill.
	 * 
	 * @param from the location the piece leaves, or -1 for a drop
	 * @param to the location the piece arrives at
	 * @param player the player owning the piece
	 * @return whether the move would complete a mill
	 */
	public boolean wouldFormMill(int from, int to, int player) {
		int mySymbol = player + 1;
		for (List<Integer> p : mills) {
			if (p.contains(to)) {
				boolean winning = true;
				for (Integer i : p) {
					// The leaving cell can't count toward the mill, and the target cell counts as
					// filled.
					if (i == from || (i != to && cells[i] != mySymbol)) {
						winning = false;
						break;
					}
				}
				if (winning) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether all the pieces a player has on the board are all in mills.
	 * 
	 * @param player the player to check. 0 is always the first player, 1 the second.
	 * @return whether all of the player's pieces on the board are in mills.
	 */
	public boolean allPiecesInMills(int player) {
		int mySymbol = player + 1;
		for (int i = 0; i < cells.length; i++) {
			// A piece counts as in a mill if its cell completes a line of the player's own pieces.
			if (cells[i] == mySymbol && !wouldFormMill(-1, i, player)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the number of pieces in hand for the current player.
	 * 
	 * @return number of pieces in hand for the current player.
	 */
	public int getPiecesInHand() {
		return piecesInHand[currentPlayer];
	}

	/**
	 * Get the number of pieces the current player has left, in hand or on the board.
	 * 
	 * @return number of pieces the current player has left, in hand or on the board.
	 */
	public int getPiecesLeft() {
		return piecesLeft[currentPlayer];
	}

	public int getOpponentPiecesLeft() {
		return piecesLeft[getOpponent()];
	}

	public long getHash() {
		return hash;
	}

	/**
	 * sorts moves by descending score, then by hash code and board positions
	 */
	private final static class ScoredMove implements Comparable<ScoredMove> {
		private Move move;

		private int score;

		public ScoredMove(Move move, int score) {
			this.move = move;
			this.score = score;
		}

		public int compareTo(ScoredMove other) {
			if (score > other.score) {
				return -1;
			} else if (score < other.score) {
				return 1;
			} else if (move.hashCode() < other.move.hashCode()) {
				return -1;
			} else if (move.hashCode() > other.move.hashCode()) {
				return 1;
			} else if (move.getFrom() - other.move.getFrom() != 0) {
				return move.getFrom() - other.move.getFrom();
			} else if (move.getTo() - other.move.getTo() != 0) {
				return move.getTo() - other.move.getTo();
			} else if (move.getRemoved() - other.move.getRemoved() != 0) {
				return move.getRemoved() - other.move.getRemoved();
			} else {
				return 0;
			}
		}

		public Move getMove() {
			return move;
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
			ScoredMove other = (ScoredMove) obj;
			if (move == null) {
				if (other.move != null) {
					return false;
				}
			} else if (!move.equals(other.move)) {
				return false;
			}
			return score == other.score;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((move == null) ? 0 : move.hashCode());
			result = prime * result + score;
			return result;
		}
	}

}
