/*
 * Screen offering an online quick game and a Play Games leaderboard, plus a banner ad. onCreate
 * builds the games client and reads the stored player id, but no connection is opened until the
 * leaderboard button is tapped while the client is not connected. onConnected then saves a changed
 * player profile and opens the leaderboard. Failed connections go to onConnectionFailed, which
 * starts sign-in resolution under request code 9001, and onActivityResult reconnects on success or
 * shows an error dialog otherwise. The resolvingError, signInRequested and firstSignIn flags are
 * shared across these callbacks so that a second resolution is not started while one is pending.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.c.LabelSet;
import com.selrivio.threemenmorrisnew.common.AlertDialogs;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.DialogHelper;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class LeaderBoardActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    TextView quickGameButton;
    TextView leaderboardButton;
    GoogleApiClient apiClient;
    String currentPlayerId;
    private AdView adView;
    /**
     * True while a sign-in resolution started by onConnectionFailed is pending; cleared when its
     * result arrives in onActivityResult.
     */
    boolean resolvingError;
    /**
     * Set by a leaderboard tap so that a connection failure which follows prompts the user to sign
     * in.
     */
    boolean signInRequested;
    /**
     * Lets the first connection failure prompt sign-in even without a pending tap; cleared once
     * used.
     */
    boolean firstSignIn = true;
    /**
     * Links the sign-in resolution to its result in onActivityResult; the leaderboard screen uses
     * 999 instead, so its result is not treated as a sign-in result.
     */
    private final int signInRequestCode = 9001;

    @Override
    public void onConnectionSuspended(int cause) {
        try {
            // Reconnects the same client after a suspension; any exception is logged so the
            // callback still returns normally.
            apiClient.connect();
        } catch (Exception e) {
            ErrorLogger.logError(LeaderBoardActivity.class.getSimpleName(), e);
        }
    }

    /* Updates the profile if there is a new player */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Player currentPlayer = Games.Players.getCurrentPlayer(apiClient);
            if (currentPlayer != null) {
                // The profile is rebuilt and saved only when the signed-in player's id differs
                // from the id read in onCreate, so reconnecting as the same player leaves the
                // stored profile as it was.
                if (!currentPlayerId.equals(currentPlayer.getPlayerId())) {
                    LabelSet profile = new LabelSet();
                    profile.playerId = currentPlayer.getPlayerId();
                    profile.imageUrl = currentPlayer.getIconImageUrl();
                    profile.userName = currentPlayer.getDisplayName();
                    UserDataStore.saveUserProfile(this, profile);
                }
                // Closes the progress dialog the tap showed while connecting, then opens the
                // leaderboard the tap asked for.
                DialogHelper.dismissDialog();
                startActivityForResult(Games.Leaderboards
                        .getLeaderboardIntent(apiClient, getResources().getString(
                                R.string.leaderboard_id)), 999);
            }
        } catch (Exception e) {
            ErrorLogger.logError(LeaderBoardActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            // While a resolution is pending, further failures are ignored so no second sign-in
            // prompt appears.
            if (resolvingError) {
                // Already attempting to resolve an error.
                return;
            } else {
                // Both flags are cleared before resolving, so each tap, or the first failure,
                // yields at most one prompt; the returned value records whether a resolution
                // actually started.
                if (signInRequested || firstSignIn) {
                    firstSignIn = false;
                    signInRequested = false;

                    resolvingError = AlertDialogs.resolveSignInError(this,
                            apiClient, result, signInRequestCode,
                            getString(R.string.signin_other_error));
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(LeaderBoardActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only the sign-in result is handled; the leaderboard's result under 999 passes through
        // untouched.
        if (requestCode == signInRequestCode) {
            signInRequested = false;
            resolvingError = false;
            if (responseCode == Activity.RESULT_OK) {
                apiClient.connect();
            } else {
                // Dialog sized to five sixths of the screen width and half its height; multiplying
                // before dividing keeps integer precision, e.g. 1080 wide gives 900 and 1920 high
                // gives 960.
                AlertDialogs.showErrorDialog(
                        AppUtils.getScreenWidth(LeaderBoardActivity.this) * 5
                                / 6,
                        AppUtils.getScreenHeight(LeaderBoardActivity.this) / 2,
                        this, requestCode, responseCode,
                        R.string.signin_other_error);
            }
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            this.setContentView(R.layout.achivements_layout);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Analytics.logEvent(this, "OnlineModeScreen");
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES).build();

            adView = (AdView) findViewById(R.id.adView);
            currentPlayerId = UserDataStore.getGooglePlusToken(this);

            quickGameButton = (TextView) findViewById(R.id.quick_game);
            AppUtils.applyTextViewFont(quickGameButton, this);
            leaderboardButton = (TextView) findViewById(R.id.leaderboard);
            AppUtils.applyTextViewFont(leaderboardButton, this);

            leaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogs.checkResources(LeaderBoardActivity.this,
                            new int[] { R.string.app_id });
                    signInRequested = true;
                    // When already connected the leaderboard opens at once; otherwise a progress
                    // dialog covers the connect and onConnected opens the leaderboard once the
                    // connection completes.
                    if (apiClient != null && apiClient.isConnected()) {
                        startActivityForResult(
                                Games.Leaderboards.getLeaderboardIntent(apiClient, getResources()
                                        .getString(R.string.leaderboard_id)), 999);
                    } else {
                        // Dialog is 5/6 of the screen width and 1/3 of its height, e.g. a
                        // 1080x1920 screen gives 900x640.
                        DialogHelper.showProgressDialog(
                                LeaderBoardActivity.this, "Connecting to server...",
                                AppUtils.getScreenWidth(LeaderBoardActivity.this)
                                        * 5 / 6, AppUtils.getScreenHeight(LeaderBoardActivity.this) / 3);
                        apiClient.connect();
                    }

                    Analytics.logCategoryEvent(LeaderBoardActivity.this,
                            "LeaderboardClick", "LeaderboardClick",
                            "LeaderboardClick");
                }
            });

            quickGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts GamePlayActivity in online mode on the TYPE_TWO board; this screen is
                    // not finished, so it remains beneath the game.
                    Intent i = new Intent(LeaderBoardActivity.this,
                            GamePlayActivity.class);
                    i.putExtra("game_mode",
                            GameMode.ONLINE.getId());
                    i.putExtra("game_type",
                            BoardType.TYPE_TWO.getId());
                    i.putExtra("Provider", 1);
                    startActivity(i);
                    Analytics.logCategoryEvent(LeaderBoardActivity.this,
                            "QuickGameClick", "QuickGameClick",
                            "QuickGameClick");
                }
            });
            AppUtils.loadBannerAd(LeaderBoardActivity.this, adView);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Releases the games connection that a leaderboard click may have opened.
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad follows the activity lifecycle: paused here, resumed in onResume, destroyed
            // in onDestroy.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
