package com.selrivio.threemenmorrisnew.b;

import com.selrivio.threemenmorrisnew.c.Move;

/**
 * Callback for an AI player to provide information about its current status and move choices.
 */
public interface AiCallback {

	/**
	 * Notifies that the actor is starting thinking on moves. Gives the UI layer a chance to display
	 * a "thinking" indication
	 * 
	 */
	public void onThinkingStarted();

	/**
	 * Provides a chosen move to the callback
	 */
	public void onMoveChosen(Move move);

	/**
	 * Stops the actor; moves chosen afterwards are dropped
	 */
	public void stop();

}
