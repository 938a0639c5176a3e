/*
 * Shows the player's single-player win and loss counts for each difficulty (easy, medium, hard) on
 * the TYPE_TWO board, with a banner ad. All setup happens in onCreate: it loads the layout and the
 * ad, applies the bold font to six count views and six heading views, and fills each count from
 * UserDataStore. Counts are read once, so they show the stored values as of when the screen was
 * created. The ad is then paused, resumed and destroyed along with the activity.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.Difficulty;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.google.android.gms.ads.AdView;

public class SinglePlayerCareerActivity extends Activity {
    /**
     * Count views, one win and one lose per difficulty, each filled once in onCreate.
     */
    TextView easyWinText;
    TextView easyLoseText;
    TextView mediumWinText;
    TextView mediumLoseText;
    TextView hardWinText;
    TextView hardLoseText;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setContentView(R.layout.single_player_leaderboard);
            Analytics.logEvent(this, "SinglePlayerLeader");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            adView = (AdView) findViewById(R.id.adView);
            // Ad loading errors are logged and swallowed so the counts below are still set up.
            try {
                AppUtils.loadBannerAd(this, adView);
            } catch (Exception e) {
                ErrorLogger.logError(SinglePlayerCareerActivity.class.getSimpleName(), e);
            }
            easyWinText = (TextView) findViewById(R.id.tv_easy_win);
            easyLoseText = (TextView) findViewById(R.id.tv_easy_lose);
            mediumWinText = (TextView) findViewById(R.id.tv_medium_win);
            mediumLoseText = (TextView) findViewById(R.id.tv_medium_lose);
            hardWinText = (TextView) findViewById(R.id.tv_hard_win);
            hardLoseText = (TextView) findViewById(R.id.tv_hard_lose);

            AppUtils.applyBoldFont(easyWinText, this);
            AppUtils.applyBoldFont(easyLoseText, this);
            AppUtils.applyBoldFont(mediumWinText, this);
            AppUtils.applyBoldFont(mediumLoseText, this);
            AppUtils.applyBoldFont(hardWinText, this);
            AppUtils.applyBoldFont(hardLoseText, this);
            // Heading views are bolded here but kept in no field, since nothing else in this class
            // uses them.
            AppUtils.applyBoldFont((TextView) findViewById(R.id.tv_game_type), this);
            AppUtils.applyBoldFont( (TextView) findViewById(R.id.tv_win_count), this);
            AppUtils.applyBoldFont( (TextView) findViewById(R.id.tv_lose_count), this);
            AppUtils.applyBoldFont( (TextView) findViewById(R.id.tv_easy), this);
            AppUtils.applyBoldFont( (TextView) findViewById(R.id.tv_medium), this);
            AppUtils.applyBoldFont( (TextView) findViewById(R.id.tv_hard), this);

            // The string concatenation turns each count into text, so setText receives a
            // CharSequence; an int argument would instead be looked up as a string resource id.
            easyWinText.setText("" + UserDataStore.getWinCount(this, BoardType.TYPE_TWO, Difficulty.EASY));
            easyLoseText
                    .setText("" + UserDataStore.getLoseCount(this, BoardType.TYPE_TWO, Difficulty.EASY));
            mediumWinText.setText("" + UserDataStore.getWinCount(this, BoardType.TYPE_TWO, Difficulty.MEDIUM));
            mediumLoseText
                    .setText("" + UserDataStore.getLoseCount(this, BoardType.TYPE_TWO, Difficulty.MEDIUM));
            hardWinText.setText("" + UserDataStore.getWinCount(this, BoardType.TYPE_TWO, Difficulty.HARD));
            hardLoseText
                    .setText("" + UserDataStore.getLoseCount(this, BoardType.TYPE_TWO, Difficulty.HARD));

        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The null check covers a layout where the ad view is not found.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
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
