package com.selrivio.threemenmorrisnew.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.selrivio.threemenmorrisnew.R;

public class DotsProgressBar extends View {

    /*
     * Paint objects for active and inactive dot
     * */
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /*
     * Handler object to schedule animation runnable
     * */
    private Handler handler = new Handler();

    /*
     * Hold the current position of the dot which is in active state
     * */
    private int currentDot = 0;

    /*
     * The below fields hold the view width and height set by onMeasure,
     * the height including padding
     * */
    private int mViewWidth;
    private int mViewHeight;

    /*
     * The following field define the size of dots and spacing between them
     * */
    private float radius;
    private int spacing = 4;

    private int dotsCount = 3;

    public DotsProgressBar(Context context) {
        super(context);
        initialize(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        radius = context.getResources().getDimension(R.dimen.circle_indicator_radius);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(context.getResources().getColor(R.color.button_color));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x33000000);
        startAnimation();
    }

    private int step = 1;

    private Runnable animationRunnable = new Runnable() {
        @Override public void run() {
            // Stepping below zero or past the last dot reverses direction; with dotsCount 5,
            // moving from index 4 lands on 5, which is reset to 3 with step -1.
            currentDot = currentDot + step;
            if (currentDot < 0) {
                currentDot = 1;
                step = 1;
            } else if ( currentDot > dotsCount -1) {
                // With a single dot there is no index dotsCount - 2 to bounce back to, so the dot
                // stays at 0 and keeps stepping forward.
                if ( dotsCount - 2 >= 0) {
                    currentDot = dotsCount - 2;
                    step = -1;
                } else {
                    currentDot = 0;
                    step = 1;
                }
            }
            invalidate();
            // Re-posting itself keeps the animation running until the callbacks are removed when
            // the view is detached.
            handler.postDelayed(animationRunnable, 300L);
        }
    };

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    public void startAnimation() {
        // Starting at -1 means the first run advances the dot to index 0. removeCallbacks before
        // post keeps a repeated call from starting a second loop that would double the animation
        // speed.
        currentDot = -1;
        handler.removeCallbacks(animationRunnable);
        handler.post(animationRunnable);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*
         * First, find the left position of the row of the dot
         * */
        float left = ((mViewWidth - 2f * radius * dotsCount - spacing * (dotsCount - 1)) / 2f);
        float cy = mViewHeight / 2;
        // drawCircle takes a centre point: the first dot's centre lies one radius right of the
        // row's left edge.
        float cx = left + radius;
        for (int i = 0 ; i < this.dotsCount; i++) {
            //Drawing the dots depending upon the position
            canvas.drawCircle(cx, cy, radius, (i == currentDot) ? activePaint : inactivePaint);
            cx = cx + (2f * radius) + spacing;
        }
    }

    /*
     * Overriding onMeasure method which will allow to use custom dimension of the component
     * */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken straight from the spec, so a wrap_content width uses the full size
        // the parent allows.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height always fits exactly one dot plus vertical padding, whatever height the parent
        // offers. The diameter is rounded up, so a radius of 4.6 gives 10.
        mViewHeight = (int) Math.ceil(radius * 2) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * Only stored here; the new count takes effect on the next frame and next animation step, and
     * startAnimation resets the dot position.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }
}
