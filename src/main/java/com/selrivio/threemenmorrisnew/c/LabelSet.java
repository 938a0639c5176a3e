package com.selrivio.threemenmorrisnew.c;

/**
 * The signed-in player's profile: display name, player id and icon image URL.
 */
public class LabelSet {
	
	/**
	 * All three start as null.
	 */
	public String userName;
	
	public String playerId;
	
	public String imageUrl;
	
}
