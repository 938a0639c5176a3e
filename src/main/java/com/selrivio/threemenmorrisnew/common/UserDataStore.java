/*
 * Reads and writes player data in SharedPreferences, mostly in the "user_data" file, and keeps a
 * local copy of the player's online points in step with a Play Games leaderboard. Win and loss
 * counts are keyed by board and difficulty ids, while the generic get/set helpers take any file
 * name and key. Each helper that touches preferences catches any exception, logs it through
 * ErrorLogger and returns a default (0, false, "" or null depending on the method). The
 * leaderboard methods are asynchronous: they only issue a request, and the cached "online_points"
 * value changes later when the callback runs.
 */
package com.selrivio.threemenmorrisnew.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrivio.threemenmorrisnew.c.LabelSet;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class UserDataStore {

    /**
     * Builds the key from both ids; for example, TYPE_TWO on HARD reads "game_win_count_2_3". A
     * player who never won there gets 0.
     */
    public static int getWinCount(Context context, BoardType boardType, Difficulty level) {
        return getIntPreference(context, "user_data",
                "game_win_count_" + boardType.getId() + "_" + level.getId(), 0);
    }

    /**
     * Falls back to defaultValue both when the key is missing and when reading fails, for instance
     * if the key holds a non-int value and getInt throws ClassCastException.
     */
    public static int getIntPreference(Context context, String preferenceName, String key,
                                       int defaultValue) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            return preferences.getInt(key, defaultValue);
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return defaultValue;
    }

    /**
     * Returns the player id that saveUserProfile stored, or "" if no profile was saved or the read
     * failed.
     */
    public static String getGooglePlusToken(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("user_data",
                    Context.MODE_PRIVATE);
            return preferences.getString("googlePlusTokenId", "");
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return "";
    }

    /**
     * Unlike the named string getters, a missing key gives null rather than "".
     */
    public static String getStringPreference(Context context, String preferenceName, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            return preferences.getString(key, null);
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return null;
    }

    /**
     * Saves the signed-in profile and resets the online points to 0.
     */
    public static void saveUserProfile(Context context, LabelSet labelSet) {
        // Each value is committed on its own, so if a later step throws, the earlier values stay
        // saved. A null labelSet fails before the first write, and nothing changes.
        try {
            SharedPreferences preferences = context.getSharedPreferences("user_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", labelSet.userName);
            editor.commit();
            editor.putString("googlePlusTokenId", labelSet.playerId);
            editor.commit();
            // the profile image URL is stored under this key
            editor.putString("http://www.regleware.com/rw/images/", labelSet.imageUrl);
            editor.commit();
            // Zeroing the cached points means getOnlinePoints reads 0 until syncOnlinePoints or
            // addOnlinePoints stores a leaderboard value.
            editor.putLong("online_points", 0);
            editor.commit();
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    /**
     * Uses the same key format as getWinCount, so counts written here are read back there.
     */
    public static void setWinCount(Context context, BoardType boardType, Difficulty level, int count) {
        setIntPreference(context, "user_data",
                "game_win_count_" + boardType.getId() + "_" + level.getId(), count);
    }

    /**
     * Updates only the name; the other profile fields written by saveUserProfile stay as they are.
     */
    public static void setUserName(Context context, String userName) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("user_data",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", userName);
            editor.commit();
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    public static void setBooleanPreference(Context context, String preferenceName, String key,
                                            boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    /**
     * Replaces the cached points with the player's raw leaderboard score once the result arrives;
     * with no result or no score, the cached value is kept. The try block covers only issuing the
     * request, since the callback runs later.
     */
    public static void syncOnlinePoints(GoogleApiClient apiClient, final Context context) {
        try {
            // span 2 = all time, collection 0 = public
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, "YOUR_LEADERBOARD_ID", 2, 0)
                    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult loadRankResult) {
                            if (loadRankResult != null) {
                                LeaderboardScore score = loadRankResult.getScore();
                                if (score != null) {
                                    long points = score.getRawScore();
                                    SharedPreferences preferences = context
                                            .getSharedPreferences("user_data",
                                                    Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putLong("online_points", points);
                                    editor.commit();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    /**
     * Raises the current leaderboard score to at least minimumPoints, adds pointsToAdd, then
     * caches and submits the total. With a minimum of 100 and 10 to add, a score of 40 becomes 110
     * and a score of 250 becomes 260. A missing score counts as 0 and also gives 110.
     */
    public static void addOnlinePoints(final GoogleApiClient apiClient, final Context context,
                                       final long minimumPoints, final long pointsToAdd) {
        try {
            // span 2 = all time, collection 0 = public
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, "YOUR_LEADERBOARD_ID", 2, 0)
                    .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.LoadPlayerScoreResult loadRankResult) {
                            long points = 0;
                            if (loadRankResult != null) {
                                LeaderboardScore score = loadRankResult.getScore();
                                if (score != null) {
                                    points = score.getRawScore();
                                }
                            }
                            // The floor is applied before adding, so the result is never below
                            // minimumPoints + pointsToAdd.
                            if (points < minimumPoints) {
                                points = minimumPoints;
                            }
                            points += pointsToAdd;
                            SharedPreferences preferences =
                                    context.getSharedPreferences("user_data",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("online_points", points);
                            editor.commit();

                            // The same total goes to both the local cache and the leaderboard.
                            Games.Leaderboards.submitScore(apiClient, "YOUR_LEADERBOARD_ID", points);
                        }
                    });
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    /**
     * Returns "" when no name was stored or the read failed.
     */
    public static String getUserName(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("user_data",
                    Context.MODE_PRIVATE);
            return preferences.getString("userName", "");
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return "";
    }

    /**
     * Same as getIntPreference with a default of 0.
     */
    public static int getIntPreferenceOrZero(Context context, String preferenceName, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            return preferences.getInt(key, 0);
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Loss counts use the "game_lose_count_" prefix with the same board and difficulty suffix as
     * wins; for example, "game_lose_count_1_2" for TYPE_ONE on MEDIUM.
     */
    public static void setLoseCount(Context context, BoardType boardType, Difficulty level, int count) {
        setIntPreference(context, "user_data",
                "game_lose_count_" + boardType.getId() + "_" + level.getId(), count);
    }

    /**
     * Stores an int under any file and key; getIntPreference and getIntPreferenceOrZero read it
     * back.
     */
    public static void setIntPreference(Context context, String preferenceName, String key,
                                        int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
    }

    public static int getLoseCount(Context context, BoardType boardType, Difficulty level) {
        return getIntPreference(context, "user_data",
                "game_lose_count_" + boardType.getId() + "_" + level.getId(), 0);
    }

    /**
     * Reads the locally cached leaderboard points. These are 0 until a sync or addition has stored
     * a value, and again after saveUserProfile.
     */
    public static long getOnlinePoints(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("user_data",
                    Context.MODE_PRIVATE);
            return preferences.getLong("online_points", 0);
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Missing keys and failed reads both give false.
     */
    public static boolean getBooleanPreference(Context context, String preferenceName, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            return preferences.getBoolean(key, false);
        } catch (Exception e) {
            ErrorLogger.logError(UserDataStore.class.getSimpleName(), e);
        }
        return false;
    }
}
