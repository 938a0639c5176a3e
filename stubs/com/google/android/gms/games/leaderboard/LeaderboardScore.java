/*
 * Stand-in for Play Games' LeaderboardScore.
 */
package com.google.android.gms.games.leaderboard;

/**
 * A concrete class holding only a raw score, whereas Play Games defines LeaderboardScore as an
 * interface with more getters.
 */
public class LeaderboardScore {

    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
