/*
 * Stand-in for Play Games' Player: b() id, c() display name, getIconImageUrl().
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    /** Player id. */
    public String b() {
        return playerId;
    }

    /** Display name. */
    public String c() {
        return displayName;
    }

    /** A local player has no icon. */
    public String getIconImageUrl() {
        return null;
    }
}
