/*
 * Static helpers for the game screens: bitmap rotation and rasterising, placing nine board cells
 * on a square, sound effects read from assets, ad loading, scale and fade animations, and the app
 * font. Most helpers act only on their arguments. Sound effects go through a single-thread
 * executor and share one MediaPlayer field. Each effect releases the previous player and builds a
 * new one, so a new effect stops any effect still playing, and requests are handled strictly in
 * order.
 */
package com.selrivio.threemenmorrisnew.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.common.settings.SettingType;
import com.selrivio.threemenmorrisnew.common.settings.SettingsPrefs;
import com.selrivio.threemenmorrisnew.common.settings.ToggleState;
import com.selrivio.threemenmorrisnew.threedicescommon.Cell;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtils
{

	/**
	 * Each effect pairs a numeric code with a label.
	 */
	public static enum SoundEffect
	{
		PUT_STONE(1, "PUT_STONE"),
		MOVE_STONE(2, "MOVE_STONE"),
		GAME_WIN(3, "WIN"),
		GAME_LOSE(4, "LOSE"),
		ROUND_WIN(5, "ROUND_WIN"),
		ROUND_START(6, "ROUND_START"),
		ROUND_LOSE(7, "ROUND_LOSE");

		private final int code;
		private final String label;

		private SoundEffect(int code, String label) {
			this.code = code;
			this.label = label;
		}

		/**
		 * The codes 1 to 7 are distinct, so the static block can index every constant by its code
		 * without one entry overwriting another.
		 */
		private static final Map<Integer,SoundEffect> byCode = new HashMap<>();
		static{
			for(SoundEffect soundEffect : SoundEffect.values())
				byCode.put(soundEffect.code, soundEffect);
		}
	}

	public static int getScreenWidth(Context c) {
		WindowManager wm = (WindowManager) c.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight(Context c) {
		WindowManager wm = (WindowManager) c.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * createBitmap applies the rotation and sizes the result to the rotated bounding box, so a
	 * 100×50 source turned 90 degrees comes back 50×100. The true flag filters pixels, which
	 * matters for angles that are not multiples of 90.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Setting the bounds stretches the drawable to fill the whole width × height bitmap before it
	 * draws. ARGB_4444 keeps 4 bits per channel, half the memory of ARGB_8888 but with coarser
	 * colour. Width and height must be positive, or createBitmap throws.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private static MediaPlayer mediaPlayer;

	/** One thread plays the effects in turn, so only it touches mediaPlayer. */
	private static final ExecutorService soundExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Places the nine cells of a square board of side dimen by setting each cell's position in
	 * place, with keys 0 to 8 in row order from the top left. Every key must already be in the
	 * map, or the lookups throw. For dimen 300 and cellSize 40, margin is 36 and spread is 228,
	 * giving columns and rows at 36, 150 and 264.
	 */
	public static void layoutBoard(int dimen, Map<Integer, Cell> cellLocations, float cellSize) {
		int margin = (int) (cellSize * 0.9);
		int spread = dimen - (int) (cellSize * 1.8);

		Cell topLeft = cellLocations.get(0);
		topLeft.setPosX(margin);
		topLeft.setPosY(margin);
		cellLocations.put(0, topLeft);

		Cell topRight = cellLocations.get(2);
		topRight.setPosX(dimen - margin);
		topRight.setPosY(margin);
		cellLocations.put(2, topRight);

		// Midpoints are averaged from the corners, so both ends of a line must be placed before
		// its middle; the same holds for cell 3 below.
		Cell topMid = cellLocations.get(1);
		topMid.setPosX((cellLocations.get(0).getPosX() + cellLocations.get(2).getPosX()) / 2);
		topMid.setPosY(margin);
		cellLocations.put(1, topMid);

		Cell bottomLeft = cellLocations.get(6);
		bottomLeft.setPosX(margin);
		bottomLeft.setPosY(spread + margin);
		cellLocations.put(6, bottomLeft);

		Cell leftMid = cellLocations.get(3);
		leftMid.setPosX(margin);
		leftMid.setPosY((cellLocations.get(0).getPosY() + cellLocations.get(6).getPosY()) / 2);
		cellLocations.put(3, leftMid);

		// The remaining cells copy coordinates already set: cells 7 and 8 take the y of cell 6,
		// cells 5 and 8 take the x of cell 2, and the centre takes the x of cell 1 and the y of
		// cell 3.
		Cell bottomRight = cellLocations.get(8);
		bottomRight.setPosX(cellLocations.get(2).getPosX());
		bottomRight.setPosY(cellLocations.get(6).getPosY());
		cellLocations.put(8, bottomRight);

		Cell bottomMid = cellLocations.get(7);
		bottomMid.setPosX(cellLocations.get(1).getPosX());
		bottomMid.setPosY(cellLocations.get(6).getPosY());
		cellLocations.put(7, bottomMid);

		Cell rightMid = cellLocations.get(5);
		rightMid.setPosX(cellLocations.get(2).getPosX());
		rightMid.setPosY(cellLocations.get(3).getPosY());
		cellLocations.put(5, rightMid);

		Cell centre = cellLocations.get(4);
		centre.setPosX(cellLocations.get(1).getPosX());
		centre.setPosY(cellLocations.get(3).getPosY());
		cellLocations.put(4, centre);
	}

	public static void playSoundEffect(final Context context, final SoundEffect soundEffect)
	{
        // The toggle is read through the application context rather than the context passed in.
        // Any state other than ON plays nothing and queues no work.
        final ToggleState currentState = SettingsPrefs.getToggle(SelriVioApplication.appContext, SettingType.SOUND);
        if(currentState == ToggleState.ON)
        {
            try
            {
                // Sound is prepared on the sound thread so the UI thread is not held up by
                // prepare(). Effects queue there one after another.
                soundExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // The ring stream's current volume index is handed straight to
                            // setVolume, so a muted ring stream gives a silent effect.
                            int volume = manager.getStreamVolume(AudioManager.STREAM_RING);

                            if(mediaPlayer != null)
                            {
                                try
                                {
                                    // Releasing the previous player stops it if it is still
                                    // playing. A failed release is logged, and a new player is
                                    // created anyway.
                                    mediaPlayer.release();
                                }
                                catch(Exception ex)
                                {
                                    ErrorLogger.logError(AppUtils.class.getSimpleName(), ex);
                                }
                            }
                            mediaPlayer = new MediaPlayer();
                            AssetFileDescriptor afd = null;

                            // Game and round wins share one asset, as do game and round losses.
                            // Every constant has a case, so afd is set before it is used below.
                            switch(soundEffect)
                            {
                                case PUT_STONE:
                                    afd = context.getAssets().openFd("sounds/put.mp3");
                                    break;
                                case MOVE_STONE:
                                    afd = context.getAssets().openFd("sounds/scroll.mp3");
                                    break;
                                case GAME_WIN:
                                    afd = context.getAssets().openFd("sounds/win.mp3");
                                    break;
                                case GAME_LOSE:
                                    afd = context.getAssets().openFd("sounds/failed.mp3");
                                    break;
                                case ROUND_WIN:
                                    afd = context.getAssets().openFd("sounds/win.mp3");
                                    break;
                                case ROUND_START:
                                    afd = context.getAssets().openFd("sounds/round_start.mp3");
                                    break;
                                case ROUND_LOSE:
                                    afd = context.getAssets().openFd("sounds/failed.mp3");
                                    break;
                            }

                            // A descriptor from openFd points into the app package, so the offset
                            // and length pick out just this asset's bytes; openFd throws for
                            // assets stored compressed.
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            mediaPlayer.prepare();
                            mediaPlayer.setVolume(volume, volume);
                            mediaPlayer.start();
                        }
                        catch(Exception ex)
                        {
                            // Any failure while loading or playing is logged and swallowed. A
                            // player left half set up is released when the next effect runs.
                            ErrorLogger.logError(AppUtils.class.getSimpleName(), ex);
                        }
                    }
                });
            }
            catch(Exception ex)
            {
                // execute throws if the executor no longer accepts tasks; that is logged too, so a
                // sound request never throws to the caller.
                ErrorLogger.logError(AppUtils.class.getSimpleName(), ex);
            }
        }
	}

	/**
	 * Requests an ad with a default request carrying no extra options. Any exception is logged,
	 * not thrown, so ad failures never reach the caller; the interstitial loader below follows the
	 * same path.
	 */
	public static void loadBannerAd(Context context, AdView adview)
	{
		try
		{
			AdRequest.Builder builder = new AdRequest.Builder();
			adview.loadAd(builder.build());
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(AppUtils.class.getSimpleName(), ex);
		}
	}

	public static void loadInterstitialAd(Context context, InterstitialAd interstitialAd)
	{
		try
		{
			AdRequest.Builder builder = new AdRequest.Builder();
			interstitialAd.loadAd(builder.build());
		}
		catch(Exception ex)
		{
			ErrorLogger.logError(AppUtils.class.getSimpleName(), ex);
		}
	}

	/**
	 * The Y scale runs fromY -> toY and the X scale runs fromX -> toX. The view is made visible
	 * first so the animation can be seen even if it was hidden.
	 */
	public static void animateScale(View view, int fromY, int toY, int fromX,
			int toX, int duration, Animator.AnimatorListener listener) {
		view.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		// The int scales widen to float, so only whole factors are possible; for example, 0 to 1
		// grows the view from nothing to full size.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromX,
				toX);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromY,
				toY);
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}

	public static void fadeOut(View view, int duration, Animator.AnimatorListener listener) {
		// The fade always starts from full opacity, even if the view was already faded. Visibility
		// is left unchanged, so the view still takes up layout space at alpha 0. The listener may
		// be null.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration);
		if (listener != null) {
			objectAnimator.addListener(listener);
		}
		objectAnimator.start();
	}

	public static void applyButtonFont(Button button, Context context) {
		button.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/Anja_Eliane.ttf"));
	}
	
	public static void applyEditTextFont(EditText editText, Context context) {
		editText.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/Anja_Eliane.ttf"));
	}
	
	public static void applyTextViewFont(TextView textView, Context context) {
		textView.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/Anja_Eliane.ttf"));
	}
	
	/**
	 * Passing Typeface.BOLD makes the TextView draw fake bold strokes when the font has no bold
	 * face of its own.
	 */
	public static void applyBoldFont(TextView textView, Context context) {
		textView.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/Anja_Eliane.ttf"), Typeface.BOLD);
	}
	
	public static Typeface getAppTypeface(Context context) {
		return Typeface.createFromAsset(
				context.getAssets(), "fonts/Anja_Eliane.ttf");
	}
}
