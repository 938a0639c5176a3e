/*
 * Shows a progress bar for two seconds, then opens HomeActivity and finishes. The countdown runs
 * only while the activity is in front: onPause cancels it and onResume starts a new one for the
 * time left, using the elapsedMillis that onTick keeps up to date.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ProgressBar;

import com.selrivio.threemenmorrisnew.R;

public class SplashActivity extends Activity {

	private int splashDuration = 2000;
	private int tickInterval = 50;
	private int elapsedMillis = 0;
	CountDownTimer splashTimer;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);
		progressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (splashTimer != null) {
			splashTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only the remaining time, e.g. after 800 ms elapsed it counts 1200 ms, so a pause
		// and resume continues rather than restarts.
		splashTimer = new CountDownTimer(splashDuration - elapsedMillis,
				tickInterval) {
			@Override
			public void onFinish() {
				progressBar.setProgress(100);
				elapsedMillis = splashDuration;
				Intent i = new Intent(SplashActivity.this, HomeActivity.class);
				startActivity(i);
				SplashActivity.this.finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				Log.v("Time", "" + millisUntilFinished);
				elapsedMillis = (int) (splashDuration - millisUntilFinished);
				// Dividing by 20 maps the 2000 ms span onto progress 0 to 100, e.g. 500 ms elapsed
				// gives 25.
				progressBar.setProgress(elapsedMillis / 20);
			}
		}.start();
	}
}
