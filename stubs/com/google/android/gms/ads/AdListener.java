/*
 * Stand-in for the ad service's AdListener; onAdClosed() is called when a full-screen ad closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
