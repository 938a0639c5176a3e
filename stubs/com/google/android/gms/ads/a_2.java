/*
 * Stand-in for the ad service's listener; a() is called when a full-screen ad closes.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

    /** The ad was closed. */
    public void a() {
    }
}
