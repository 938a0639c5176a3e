/*
 * Stand-in for Play Games' leaderboards. The service is not rebuilt: a score submitted in this
 * process, kept per signed-in player and leaderboard id, is what loading that player's score gives
 * (none at first); getLeaderboardIntent gives the intent that shows a leaderboard.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class Leaderboards {

    private final Map<String, Long> scores = new HashMap<>();

    public interface LoadPlayerScoreResult {

        LeaderboardScore getScore();
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int span, int collection) {
        final String key = key(client, leaderboardId);
        return new PendingResult<>(new Callable<LoadPlayerScoreResult>() {
            @Override
            public LoadPlayerScoreResult call() {
                final Long raw;
                synchronized (scores) {
                    raw = scores.get(key);
                }
                return new LoadPlayerScoreResult() {
                    @Override
                    public LeaderboardScore getScore() {
                        return raw == null ? null : new LeaderboardScore(raw);
                    }
                };
            }
        });
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        synchronized (scores) {
            // The last score submitted wins, even a lower one; Play Games keeps the player's best.
            scores.put(key(client, leaderboardId), score);
        }
    }

    private static String key(GoogleApiClient client, String leaderboardId) {
        return client.getSignedInPlayer().getPlayerId() + "/" + leaderboardId;
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }
}
