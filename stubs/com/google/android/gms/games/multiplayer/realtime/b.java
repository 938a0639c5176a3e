/*
 * Stand-in for Play Games' real-time message: a() gives the bytes sent.
 */
package com.google.android.gms.games.multiplayer.realtime;

public class b {

    private final byte[] data;

    public b(byte[] data) {
        this.data = data;
    }

    /** Message data. */
    public byte[] a() {
        return data;
    }
}
