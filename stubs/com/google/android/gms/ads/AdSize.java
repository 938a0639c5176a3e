/*
 * Stand-in for the ad service's AdSize: SMART_BANNER.getHeightInPixels(Context) gives the height
 * of a banner in pixels (32, 50 or 90 dp by screen height, as a smart banner).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(bannerDp * metrics.density);
    }
}
