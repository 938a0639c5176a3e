/*
 * Main menu of the game: it lays out the mode buttons, the difficulty selector, the settings panel
 * and the share, rate and stats links, and starts the game activities with their mode extras.
 * Difficulty is kept in the "user_data" preferences under "game_hardness"; onCreate reads it once
 * and setDifficulty writes it back. The settings panel and the info popup are overlays inside the
 * same layout, shown and hidden by visibility, and onBackPressed closes them before leaving.
 * Bluetooth play needs the fine location permission; a missing one is requested with
 * permissionRequestCode, and onRequestPermissionsResult completes the launch.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.AppState;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.Difficulty;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.LaunchChecker;
import com.selrivio.threemenmorrisnew.common.NotificationStore;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.selrivio.threemenmorrisnew.common.notification.InfoPopup;
import com.selrivio.threemenmorrisnew.common.notification.NotificationAction;
import com.selrivio.threemenmorrisnew.common.notification.PushRegistration;
import com.selrivio.threemenmorrisnew.common.settings.PermissionUtils;
import com.selrivio.threemenmorrisnew.common.settings.SettingType;
import com.selrivio.threemenmorrisnew.common.settings.SettingsPrefs;
import com.selrivio.threemenmorrisnew.common.settings.ToggleState;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.List;

public class HomeActivity extends Activity
{
	TextView singlePlayerButton;
	TextView multiPlayerButton;
	TextView playOnlineButton;
	TextView bluetoothButton;
	ImageView settingsButton;
	ImageView shareButton;
	ImageView rateButton;
	LinearLayout mainLayout;
	/**
	 * Current sound setting, loaded in setUpSettingsPanel and flipped by the music button, which
	 * also persists it.
	 */
	ToggleState soundState ;
	private AdView adView;
	private FrameLayout rootFrame;
	private ImageView easyButton;
	private ImageView mediumButton;
	private ImageView hardButton;
	/**
	 * Null until the first setDifficulty call, so that call always persists the level and paints
	 * the selection.
	 */
	private Difficulty difficulty;
	/**
	 * Must match the check in onRequestPermissionsResult, which ignores results for any other
	 * code.
	 */
	private int permissionRequestCode = 98;
	private LinearLayout popupRoot;
	/**
	 * True until the music button is first tapped; it suppresses the sound effect on that first
	 * switch to ON.
	 */
	boolean musicNotYetToggled = true;
	/**
	 * Cleared after the settings box has been resized once, so later openings do not shrink it
	 * again.
	 */
	private boolean boxSizePending = true;
	private LinearLayout settingsRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nine_disk);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		// Runs before any view lookups; it only reads the intent's extras and may start another
		// activity, so it needs no views.
		handleClickIntent(getIntent());		
		singlePlayerButton = (TextView)findViewById(R.id.single_player);
		AppUtils.applyTextViewFont(singlePlayerButton, this);
		settingsRoot= (LinearLayout)findViewById(R.id.ll_settings_root);
		easyButton = (ImageView)findViewById(R.id.iv_easy);
		mediumButton = (ImageView)findViewById(R.id.iv_medium);
		hardButton = (ImageView)findViewById(R.id.iv_hard);
		
		// Each difficulty button calls setDifficulty, which ignores a tap on the level already
		// selected.
		easyButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				setDifficulty(Difficulty.EASY);
			}
		});	
		
		mediumButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				setDifficulty(Difficulty.MEDIUM);
			}
		});
		
		hardButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				setDifficulty(Difficulty.HARD);
			}
		});
		// An empty handler, so taps on the settings overlay are consumed instead of reaching the
		// menu beneath it.
		settingsRoot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				/**
				 * Captures taps in overlay
				 */
			}
		});
		findViewById(R.id.iv_stats).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				// The stats icon opens the single player career screen.
				Intent intent = new Intent(HomeActivity.this, SinglePlayerCareerActivity.class);				
				startActivity(intent);
			}
		});
		// Falls back to MEDIUM when nothing is stored. This must run after the three buttons are
		// looked up, because setDifficulty changes their images.
		Difficulty savedDifficulty = Difficulty.fromId(UserDataStore.getIntPreference(this,"user_data",
				"game_hardness", Difficulty.MEDIUM.getId()));
		setDifficulty(savedDifficulty);
		rootFrame = (FrameLayout) findViewById(R.id.fl_root);
		popupRoot = (LinearLayout) findViewById(R.id.ll_popup_root);
		multiPlayerButton = (TextView)findViewById(R.id.multi_player);
		AppUtils.applyTextViewFont(multiPlayerButton, this);
		
		adView = (AdView)findViewById(R.id.adView);
		mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		playOnlineButton = (TextView)findViewById(R.id.play_online);
		AppUtils.applyTextViewFont(playOnlineButton, this);
		bluetoothButton = (TextView)findViewById(R.id.play_on_bluetooth);
		AppUtils.applyTextViewFont(bluetoothButton, this);
		settingsButton = (ImageView)findViewById(R.id.iv_settings);
		rateButton = (ImageView)findViewById(R.id.rate);
		shareButton = (ImageView)findViewById(R.id.share);		
		rateButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// First tries the market scheme. If no activity handles it, the exception is
				// logged and the web page is opened instead, but only when resolveActivity finds a
				// handler, so the fallback cannot throw the same way.
				try 
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +getPackageName())));
				} catch (ActivityNotFoundException anfe)
				{
					ErrorLogger.logError(HomeActivity.class.getSimpleName(),anfe);
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.selrivio.threemenmorrisnew&hl=en"));
					if(intent.resolveActivity(getPackageManager())!=null)
					{ startActivity(intent); }	
				}
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Sends a fixed promotional text as plain text to whatever app handles
				// ACTION_SEND.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "After huge success of Align it - Board Game, here is successor of align it with better AI and graphics. Check it out on google play store.\nSee" +
						" if you can beat my score ! https://play.google.com/store/apps/details?id=com.selrivio.threemenmorrisnew&hl=en");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				Analytics.logCategoryEvent(HomeActivity.this, "AppShareClick","AppShareClick","AppShareClick");
			}
		});
	    
		// mainLayout becomes visible only when the ad load and the event log before it both return
		// without throwing.
		try
		{			
			// Load a banner ad.
			AppUtils.loadBannerAd(this,adView);
			Analytics.logEvent(this,"MainScreen");						
			mainLayout.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(HomeActivity.class.getSimpleName(),e);
		}
		// Builds the settings view now, so it is ready when the settings button shows
		// settingsRoot.
		setUpSettingsPanel();
		singlePlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each mode launch first clears the shared AppState.connected flag.
				AppState.connected = false;
				Intent intent = new Intent(HomeActivity.this, GamePlayActivity.class);
				intent.putExtra("game_mode", GameMode.SINGLE_PLAYER.getId());				
				intent.putExtra("level_id", Difficulty.MEDIUM.getId());
				intent.putExtra("game_type",BoardType.TYPE_TWO.getId());				
				// The first turn is drawn at random for each new single player game.
				intent.putExtra("first_turn",randomFirstPlayer());
				startActivity(intent);
				Analytics.logCategoryEvent(HomeActivity.this, "SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick");
			}
		});
		
		multiPlayerButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				AppState.connected = false;
				try
				{
					Intent intent = new Intent(HomeActivity.this, GamePlayActivity.class);
					// If a GamePlayActivity is already in the task, the activities above it are
					// cleared before the game starts.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("game_mode", GameMode.MULTI_PLAYER.getId());
					intent.putExtra("game_type",BoardType.TYPE_TWO.getId());					
					startActivity(intent);
					Analytics.logCategoryEvent(HomeActivity.this, "MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick");
                 }
                 catch(Exception e)
				 {
                    ErrorLogger.logError(HomeActivity.class.getSimpleName(),e);
				 }
			}
		});
		
		
		playOnlineButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
			// Opens the store's developer page in whatever app handles the link; no game mode is
			// started here.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
				Analytics.logCategoryEvent(HomeActivity.this, "MoreGameClick", "MoreGameClick", "MoreGameClick");
			}
		});
		
		bluetoothButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				AppState.connected = false;
				// With the permission already held, the Bluetooth screen starts at once. Otherwise
				// only the missing permissions are requested, and nothing is requested when that
				// list is null or empty.
				boolean hasRequiredPermissions = PermissionUtils.hasFineLocationPermission();
				if(hasRequiredPermissions)
				{
					Intent intent = new Intent(HomeActivity.this, BluetoothActivity.class);
					intent.putExtra("game_mode", GameMode.BLUETOOTH.getId());
					startActivity(intent);
					Analytics.logCategoryEvent(HomeActivity.this, "BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick");
				}
				else
				{
					Analytics.logCategoryEvent(HomeActivity.this, "BluetoothModeClickAskPermission", "BluetoothModeClickAskPermission","BluetoothModeClickAskPermission");
					try
					{
						List<String> missingPermissions  = PermissionUtils.getMissingPermissions();
						if (missingPermissions != null && missingPermissions.size() > 0)
						{
							// Converts the list to the array form that requestPermissions takes.
							String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
							requestBluetoothPermissions(permissions, permissionRequestCode);
						}
					}
					catch (Exception e)
					{
						ErrorLogger.logError(HomeActivity.class.getSimpleName(), e);
					}
				}
			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingsPanel();
				Analytics.logCategoryEvent(HomeActivity.this, "SettingsClick","SettingsClick","SettingsClick");
			}
		});
		// The stored popup and the push subscription run only on launches that
		// LaunchChecker.shouldRun accepts.
		if(LaunchChecker.shouldRun(this))
		{
			// Shown half a second after creation, and only when a stored popup with a non-null
			// code exists.
			rootFrame.postDelayed(new Runnable() {
				@Override
				public void run() {
					final InfoPopup codePopup = NotificationStore.loadNotification(HomeActivity.this);
					if (codePopup != null && codePopup.getCode() != null) {
						showInfoPopup(codePopup);
					}
				}
			}, 500);
			// Runs off the main thread. It subscribes only when not yet registered and a non-empty
			// token is available; a null or empty token leaves the refresh-pending flag unchanged.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(!PushRegistration.isRegistered())
					{
						String token = FirebaseInstanceId.getInstance().getToken();
						if(token != null && !token.equals(""))
						{
							PushRegistration.subscribeTopics(token);								
							PushRegistration.setTokenRefreshPending(false);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Inflates the settings layout and wires its close button, privacy link and music toggle. Any
	 * exception is logged, and settingsRoot may then be left without the inflated view.
	 */
	private void setUpSettingsPanel()
	{
		try
		{
			View settingsView = getLayoutInflater().inflate(R.layout.settings_layout, null);
			ImageView close = (ImageView) settingsView.findViewById(R.id.setting_close);
			close.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					settingsRoot.setVisibility(View.GONE);
				}
			});
			soundState = SettingsPrefs.getToggle(this, SettingType.SOUND);
			final ImageView musicButton = (ImageView) settingsView.findViewById(R.id.iv_music);
			TextView settingsHeading = (TextView) settingsView.findViewById(R.id.tv_heading);			
			AppUtils.applyTextViewFont(settingsHeading, this);
			TextView musicLabel = (TextView) settingsView.findViewById(R.id.tv_music);
			AppUtils.applyTextViewFont(musicLabel, this);
			TextView privacyPolicyLabel = (TextView) settingsView.findViewById(R.id.tv_privacy);
			AppUtils.applyTextViewFont(privacyPolicyLabel, this);
			privacyPolicyLabel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.policy-host.example/policy.html"));
					startActivity(browserIntent);
					Analytics.logCategoryEvent(HomeActivity.this, "PrivacyPolicyClick",
							"PrivacyPolicyClick","PrivacyPolicyClick");
				}
			});
			// The toggle flips soundState, stores it through SettingsPrefs and swaps the icon. The
			// confirmation sound plays on switching ON, except on the very first tap in this
			// activity.
			musicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{				
					// Any state other than OFF takes the else branch and becomes OFF.
					if(soundState == ToggleState.OFF) 
					{
						soundState =ToggleState.ON;		            		
						SettingsPrefs.setToggle(HomeActivity.this, SettingType.SOUND, soundState);
						musicButton.setImageDrawable(getResources().getDrawable(R.drawable.music));
						if(!musicNotYetToggled)
						{ AppUtils.playSoundEffect(HomeActivity.this, AppUtils.SoundEffect.PUT_STONE); }
					}
					else
					{			 
						soundState = ToggleState.OFF;		            		
						SettingsPrefs.setToggle(HomeActivity.this, SettingType.SOUND, soundState);
						musicButton.setImageDrawable(getResources().getDrawable(R.drawable.music_mute));      		 
					} 
					musicNotYetToggled = false;
				}
			});	            
			// The initial icon follows the stored state; any state other than ON shows the muted
			// icon.
			musicButton.setImageDrawable((soundState == ToggleState.ON)? getResources().getDrawable(R.drawable.music):
				getResources().getDrawable(R.drawable.music_mute)); 
			// Removing existing children first means the panel holds only this one settings view.
			settingsRoot.removeAllViews();
			settingsRoot.addView(settingsView);
		}

		catch (Exception e)
		{
			ErrorLogger.logError(HomeActivity.class.getSimpleName(),e);
		}
	}

	/**
	 * Replaces whatever popupRoot holds with a web view that loads the popup's code as a URL, with
	 * a progress bar until the page finishes or fails. The caller must pass a popup whose code is
	 * non-null, as onCreate checks.
	 */
	private void showInfoPopup(InfoPopup codePopup)
	{ 
		popupRoot.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated popups from stacking inside popupRoot.
		popupRoot.removeAllViews();
		View popupView = getLayoutInflater().inflate(R.layout.home_popup, null);
		final WebView aboutWebView = (WebView) popupView.findViewById(R.id.wv_about);
		final ProgressBar progressBar  = (ProgressBar) popupView.findViewById(R.id.pb_about);
		aboutWebView.getSettings().setJavaScriptEnabled(true);
		aboutWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		aboutWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		aboutWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Both error callbacks hide the bar: the one taking an error code, and the
				// request-based one that exists from API 23 (M).
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			// Always returns true, so the web view itself never navigates. http and https links
			// open in an external viewer, and any other or empty URL is dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(url == null || url.equals("")){ }
				else 
				{
					if (url.startsWith("http://")||url.startsWith("https://"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);				
					}
				}
				return true;
			}
		});
		progressBar.setVisibility(View.VISIBLE);
		aboutWebView.loadUrl(codePopup.getCode());

		ImageView closeImage = (ImageView) popupView.findViewById(R.id.iv_close);
		// Closing only hides popupRoot; the inflated view stays until the next showInfoPopup
		// replaces it.
		closeImage.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				popupRoot.setVisibility(View.GONE);
			}
		});

		popupRoot.addView(popupView);
	}

	/**
	 * Persists a new level at once and marks its button selected while the other two show normal.
	 * Repeating the current level does nothing, not even a preference write.
	 */
	private void setDifficulty(Difficulty level) 
	{
		if(difficulty == null || level != difficulty)
		{
			difficulty = level;
			UserDataStore.setIntPreference(this, "user_data", 
					"game_hardness", difficulty.getId());
			
			switch (level)
			{
			case EASY:
				easyButton.setImageDrawable(getResources().getDrawable(R.drawable.easy_mode_selected));
				mediumButton.setImageDrawable(getResources().getDrawable(R.drawable.medium_mode_normal));
				hardButton.setImageDrawable(getResources().getDrawable(R.drawable.hard_mode_normal));
				break;
			case MEDIUM:
				easyButton.setImageDrawable(getResources().getDrawable(R.drawable.easy_mode_normal));
				mediumButton.setImageDrawable(getResources().getDrawable(R.drawable.medium_mode_selected));
				hardButton.setImageDrawable(getResources().getDrawable(R.drawable.hard_mode_normal));
				break;
			case HARD:
				easyButton.setImageDrawable(getResources().getDrawable(R.drawable.easy_mode_normal));
				mediumButton.setImageDrawable(getResources().getDrawable(R.drawable.medium_mode_normal));
				hardButton.setImageDrawable(getResources().getDrawable(R.drawable.hard_mode_selected));
				break;
			default:
				break;
			}
		}
	}
	
	private void requestBluetoothPermissions(String permissions[],int requestCode)
	{
		ActivityCompat.requestPermissions(this,permissions,requestCode);
	}

	/**
	 * Decides from a fresh permission check rather than from grantResults. Either way, one status
	 * event is logged: Allowed when the Bluetooth screen was started, Denied otherwise.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		if(requestCode == permissionRequestCode)
		{ 
			String permissionStatus = "BluetoothModeClickPermissionDenied";
			boolean hasRequiredPermissions = PermissionUtils.hasFineLocationPermission();
			if(hasRequiredPermissions)
			{
				Intent intent = new Intent(HomeActivity.this, BluetoothActivity.class);
				intent.putExtra("game_mode", GameMode.BLUETOOTH.getId());
				startActivity(intent);
				permissionStatus = "BluetoothModeClickPermissionAllowed";
				Analytics.logCategoryEvent(HomeActivity.this, "BluetoothModeClick", "BluetoothModeClick","BluetoothModeClick");
			}
			Analytics.logCategoryEvent(HomeActivity.this, permissionStatus, permissionStatus,permissionStatus);
		}
	}
	/**
	 * The resize is posted so it runs after the next layout pass, when rl_box has a measured size.
	 * It pins the height to the measured value and narrows the width to six sevenths, so a 700
	 * pixel box becomes 600. A second pass would measure the narrowed box and shrink it again,
	 * which is why boxSizePending limits this to the first opening.
	 */
	private void showSettingsPanel()
	{
		settingsRoot.setVisibility(View.VISIBLE);
		if(boxSizePending)
		{		
			settingsRoot.post(new Runnable()
			{
				@Override
				public void run()
				{
					RelativeLayout box = (RelativeLayout)findViewById(R.id.rl_box);  
					ViewGroup.LayoutParams params = box.getLayoutParams();
					params.height = box.getHeight();
					params.width = (box.getWidth()*6)/7;
					box.setLayoutParams(params);
					boxSizePending = false;
				}
			});
		}
	}


	/**
	 * nextInt(100) returns 0 to 99, fifty even and fifty odd values, so each player starts with
	 * equal odds; 42 picks PLAYER_ONE and 17 picks PLAYER_TWO.
	 */
	private int randomFirstPlayer() 
	{
		final SecureRandom random = new SecureRandom();
		int choice = random.nextInt(100);
		return (((choice%2) == 0)? Player.PLAYER_ONE:Player.PLAYER_TWO).getId();
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		// The ad follows the activity lifecycle: resumed after the superclass, paused and
		// destroyed before it.
		if(adView != null)
		{ adView.resume(); }
	}	

	@Override
	public void onPause()
	{
		if(adView != null)
		{ adView.pause(); }
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if(adView != null)
		{ adView.destroy(  ); }
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
	{
		// Back closes the popup first, then the settings panel, and leaves the activity only when
		// neither is visible.
		if(popupRoot.getVisibility() == View.VISIBLE)
		{ popupRoot.setVisibility(View.GONE); }
		else if(settingsRoot.getVisibility() == View.VISIBLE)
		{ settingsRoot.setVisibility(View.GONE); }
		else
		{ super.onBackPressed(); }
	}
	
	/**
	 * Acts only on intents carrying click_action_id. A PLAY_STORE_LINK action receives the
	 * click_action_package extra as an InfoPopup's code and launches itself; any other known
	 * action supplies an intent that is started. Codes for which fromCode returns null are
	 * ignored, and exceptions are logged.
	 */
	public void handleClickIntent(Intent intent)
	{
		if(intent.hasExtra("click_action_id"))
		{ 
			try
			{		
					// The HOW_TO_PLAY_ACTIVITY default applies only when click_action_id does not
					// hold an int.
					NotificationAction action = NotificationAction.fromCode(intent.getIntExtra("click_action_id", NotificationAction.HOW_TO_PLAY_ACTIVITY.getCode()));
					if(action != null)
					{
						InfoPopup popupObject = new InfoPopup();						
						if(action == NotificationAction.PLAY_STORE_LINK)
						{   
							popupObject.setCode(intent.getStringExtra("click_action_package"));
							action.launch(popupObject);
						}
						else
						{
							Intent nextIntent = action.createIntent();
							startActivity(nextIntent);
						}
					}
				}
			catch(Exception e)
			{
				ErrorLogger.logError(HomeActivity.class.getSimpleName(),e);
				}
			}
	}
}
