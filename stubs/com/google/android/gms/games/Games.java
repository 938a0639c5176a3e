/*
 * Stand-in for Play Games' entry points. Play Games is not rebuilt: d (API) and b (scope) are
 * tokens for the client builder; m gives the signed-in player; i / Leaderboards keep scores in
 * this process; l is the in-process real-time rooms; j takes invitation listeners (nothing sends
 * invitations here).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.e;
import com.google.android.gms.games.multiplayer.realtime.d;

public final class Games {

    /** The Games API. */
    public static final Object d = "Games.API";

    /** The Games scope. */
    public static final Object b = "https://www.googleapis.com/auth/games";

    public static final Players m = new Players();

    public static final Leaderboards i = new Leaderboards();

    public static final Leaderboards Leaderboards = i;

    public static final d l = new d();

    public static final Invitations j = new Invitations();

    private Games() {
    }

    public static final class Players {

        /** The current player id. */
        public String a(GoogleApiClient client) {
            return client.getSignedInPlayer().b();
        }

        /** The current player. */
        public Player b(GoogleApiClient client) {
            return client.getSignedInPlayer();
        }
    }

    public static final class Invitations {

        /** Registers an invitation listener. */
        public void a(GoogleApiClient client, e listener) {
        }
    }
}
