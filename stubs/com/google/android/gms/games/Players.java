/*
 * Stand-in for Play Games' Players: the player signed in through a client, and that player's id.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {

    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.getSignedInPlayer().getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getSignedInPlayer();
    }
}
