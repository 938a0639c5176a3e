/*
 * A view that draws one piece image centered on a given point, scaled to a square whose side is
 * twice the radius. The image is chosen from candyType, and failures are logged instead of thrown.
 */
package com.selrivio.threemenmorrisnew.threedicescommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;

public class CandyView extends View {
	Paint paint = new Paint();
	int centerX;
	int centerY;
	int candyType;
	Context context;
	float radius;

	public CandyView(Context context, float x, float y, int candyType,
			float radius) {
		super(context);
		this.centerX = (int) x;
		this.centerY = (int) y;
		this.candyType = candyType;
		this.context = context;
		this.radius = radius;
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			Drawable mydrawable = null;

			// Only types 0, 1 and 4 have images. Any other value leaves the drawable null, so
			// getBitmap throws, the exception is logged and nothing is drawn.
			if (candyType == 0) {
				mydrawable = context.getResources().getDrawable(
						R.drawable.candy_green);

			} else if (candyType == 1) {
				mydrawable = context.getResources().getDrawable(
						R.drawable.candy_red);

			} else if (candyType == 4) {
				mydrawable = context.getResources()
						.getDrawable(R.drawable.cursor);
			}
			Bitmap bmp = ((BitmapDrawable) mydrawable).getBitmap();
			Matrix m = new Matrix();
			// Scales each axis to 2*radius. For example, a 100x80 image with radius 30 scales by
			// 0.6 and 0.75 to 60x60 and is then drawn with its top-left corner at center minus
			// radius.
			m.postScale(radius * 2 / bmp.getWidth(), radius * 2 / bmp.getHeight());
			Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), m, false);
			canvas.drawBitmap(bmp2, centerX - radius, centerY - radius, paint);
		} catch (Exception e) {
			ErrorLogger.logError(CandyView.class.getSimpleName(),
					e);
		}
	}
}
