/*
 * Stand-in for Play Games' entry points. Play Games is not rebuilt: API and SCOPE_GAMES are tokens
 * for the client builder; Players gives the signed-in player; Leaderboards keeps scores in this
 * process; RealTimeMultiplayer is the in-process real-time rooms; Invitations takes invitation
 * listeners (nothing sends invitations here).
 */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {

    public static final Object API = "Games.API";

    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Players Players = new Players();

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    public static final Invitations Invitations = new Invitations();

    private Games() {
    }
}
