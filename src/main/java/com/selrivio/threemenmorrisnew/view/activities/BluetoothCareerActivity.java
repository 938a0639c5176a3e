/*
 * Shows the stored game results as a totals summary plus a scrolling table, with a banner ad whose
 * lifecycle follows the activity. onCreate loads records from ScoreStore into a list whose first
 * element is a placeholder. ResultListAdapter renders that placeholder as the column headings, so
 * every count taken from the list subtracts one for it. Win and loss counts come from ScoreStore's
 * static fields, and ties are whatever remains of the total.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.scores.GameRecord;
import com.selrivio.threemenmorrisnew.common.database.ScoreStore;
import com.selrivio.threemenmorrisnew.view.results.ResultListAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothCareerActivity extends Activity
{
	int winCount;
	int lossCount;
	List<GameRecord> gameRecords;
	ListView resultList;
	ResultListAdapter resultAdapter;
	TextView totalGamesView;
	TextView winCountView;
	TextView lossCountView;
	TextView tieCountView;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_career);	
		Analytics.logEvent(this,"BluetoothCareer");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		adView = (AdView) findViewById(R.id.adView);
		resultList = (ListView) findViewById(R.id.score_list);
		// A failed ad load is logged and swallowed, so the score screen is still built.
		try
		{
			AppUtils.loadBannerAd(this, adView);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(BluetoothCareerActivity.class.getSimpleName(),e);
		}
		totalGamesView = (TextView)findViewById(R.id.tv_total_games);
		winCountView = (TextView)findViewById(R.id.tv_win_count);
		lossCountView = (TextView)findViewById(R.id.tv_loose_count);	
		tieCountView = (TextView)findViewById(R.id.tv_tie_count);
		AppUtils.applyBoldFont(totalGamesView, this);
		AppUtils.applyBoldFont(winCountView, this);
		AppUtils.applyBoldFont(lossCountView, this);
		AppUtils.applyBoldFont(tieCountView, this);
		AppUtils.applyBoldFont((TextView)findViewById(R.id.tv_total_games_h), this);
		AppUtils.applyBoldFont((TextView)findViewById(R.id.tv_win_count_h), this);
		AppUtils.applyBoldFont((TextView)findViewById(R.id.tv_loose_count_h), this);
		AppUtils.applyBoldFont((TextView)findViewById(R.id.tv_tie_count_h), this);
		AppUtils.applyBoldFont((TextView)findViewById(R.id.tv_results_heading), this);
		// The blank record at index 0 becomes the header row; the adapter never reads its data.
		gameRecords = new ArrayList<>();
		gameRecords.add(new GameRecord());
		gameRecords = ScoreStore.loadScores(gameRecords);
		// Read only after loadScores, so these hold whatever that call left in ScoreStore.
		winCount = ScoreStore.winCount;
		lossCount = ScoreStore.lossCount;
		// Minus one for the header placeholder: a list of 11 entries means 10 games.
		int totalGamesCount = gameRecords.size()-1;		
		totalGamesView.setText(""+totalGamesCount);		
		winCountView.setText(""+winCount);		
		lossCountView.setText(""+lossCount);
		// Ties are derived, not stored: 10 games with 6 wins and 3 losses gives 1 tie.
		int tieCount = (totalGamesCount-winCount-lossCount);		
		tieCountView.setText(""+tieCount);		
		resultAdapter = new ResultListAdapter(this, gameRecords,AppUtils.getScreenWidth(this));		
		resultList.setAdapter(resultAdapter);	
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		if(adView != null)
		{ adView.resume(); }
	}	

	@Override
	public void onPause()
	{
		// The ad is paused here, and destroyed in onDestroy, before the superclass call, so it
		// stops while the activity is still valid.
		if(adView != null)
		{ adView.pause(); }
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if(adView != null)
		{  adView.destroy(); }
		super.onDestroy();
	}
}
