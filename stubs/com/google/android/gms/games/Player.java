/*
 * Stand-in for Play Games' Player: getPlayerId(), getDisplayName(), getIconImageUrl().
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** A local player has no icon. */
    public String getIconImageUrl() {
        return null;
    }
}
