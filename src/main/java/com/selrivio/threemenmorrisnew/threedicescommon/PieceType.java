/*
 * Piece kinds with a numeric value and a label. The static lookup map keyed by value is filled
 * from all constants when the class loads.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import java.util.HashMap;
import java.util.Map;

public enum PieceType {

	CANDY_GREEN(1, "CANDY GREEN"), CANDY_RED(2, "CANDY RED"), CURSOR(
			5, "CURSOR");

	private static final Map<Integer, PieceType> lookup = new HashMap<Integer, PieceType>();

	static {
		for (PieceType s : values())
			lookup.put(s.getValue(), s);
	}

	private final int value;
	private final String label;

	PieceType(int value, String label) {
		this.value = value;
		this.label = label;
	}

	public int getValue() {
		return this.value;
	}

}
