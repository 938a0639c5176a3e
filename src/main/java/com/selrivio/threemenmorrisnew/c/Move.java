package com.selrivio.threemenmorrisnew.c;

/**
 * A game move. Can represent a piece drop or a piece move as well as an optional piece removal. It
 * is assumed that context is provided externally to disambiguate what kind of move type this
 * represents; a drop, a move or a capture. Therefore, each data field just holds a simple numerical
 * position (from, to, removed) with -1 being used as a position place holder for drop (from ==
 * -1) and no capture (removed == -1) respectively.
 */
public final class Move {

	private final int from;

	private final int to;

	private final int removed;

	/**
	 * 0 means the hash has not been computed yet. A move whose real hash is 0 recomputes it on
	 * every call, which gives the same result.
	 */
	private volatile int hashCache = 0;
	
	/**
	 * Represents a drop move.
	 * 
	 * @param to The drop position.
	 */
	public Move(int to) {
		if (to < 0 || to >= 9) {
			throw new IllegalArgumentException();
		}
		this.from = -1;
		this.to = to;
		this.removed = -1;
	}

	/**
	 * Represents a move without a capture.
	 * 
	 * @param from The piece to be moved.
	 * @param to The location for the piece to be moved to.
	 */
	public Move(int from, int to) {
		// A from of -1 is allowed here, so this also builds drops.
		if (to < 0 || to >= 9 || from < -1 || from >= 9) {
			throw new IllegalArgumentException();
		}
		this.from = from;
		this.to = to;
		this.removed = -1;
	}

	/**
	 * Represents a move that includes a capture.
	 * 
	 * @param from The piece to be moved or -1 for a drop.
	 * @param to The location for the piece to be moved to or the drop location.
	 * @param removed The piece to be removed.
	 */
	public Move(int from, int to, int removed) {
		if (to < 0 || to >= 9 || from < -1 || from >= 9 || removed < 0
				|| removed >= 9) {
			throw new IllegalArgumentException();
		}
		this.from = from;
		this.to = to;
		this.removed = removed;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}

	public int getRemoved() {
		return removed;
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
		Move other = (Move) obj;
		// hashCache is left out of the comparison; equality depends only on from, to and removed.
		if (from != other.from) {
			return false;
		}
		if (removed != other.removed) {
			return false;
		}
		return to == other.to;
	}

	@Override
	public int hashCode() {
		if (hashCache == 0) {
			final int prime = 31;
			int result = 1;
			// Example: Move(4) gives ((31 - 1) * 31 - 1) * 31 + 4 = 28802.
			result = prime * result + from;
			result = prime * result + removed;
			result = prime * result + to;
			hashCache = result;
		}
		return hashCache;
	}
}
