/*
 * Stand-in for the ad service's full-screen ad. Ads are not rebuilt: no ad ever loads, so
 * isLoaded() is always false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void show() {
    }
}
