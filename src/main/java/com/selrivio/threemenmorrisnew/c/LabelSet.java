package com.selrivio.threemenmorrisnew.c;

/**
 * Holds the labels shown for a board at a particular point in the game.
 */
public class LabelSet {
	
	/**
	 * All three labels start as null.
	 */
	public String primaryLabel;
	
	public String secondaryLabel;
	
	public String tertiaryLabel;
	
}
