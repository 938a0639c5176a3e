/*
 * A progress bar that paints a centered string over itself. The string is "LOADING..." until
 * setText replaces it, and it is drawn in the button color until setTextColor changes it.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.AppUtils;

public class TextProgressBar extends ProgressBar {

	private String text;
	private Paint paint;
	private Context context;

	public TextProgressBar(Context context) {
		super(context);
		this.context = context;
		text = "LOADING...";
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.button_color));
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		text = "LOADING...";
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.button_color));
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		text = "LOADING...";
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.button_color));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		// Size and typeface are reapplied on every draw, before the bounds are measured.
		paint.setTextSize(context.getResources().getDimension(
				R.dimen.text_size20));
		paint.setTypeface(AppUtils.getAppTypeface(context));
		// Bounds are measured after the text size and typeface are set, so they match the drawn
		// text.
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Subtracting the bounds' center centers the glyphs themselves, because text bounds are
		// relative to the baseline origin. For example, bounds with centerY -14 on a 60 px tall
		// view put the baseline at 44.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Shares the instance lock with onDraw, so a text change from another thread waits for the
	 * current draw to finish.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		drawableStateChanged();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		drawableStateChanged();
	}
}
