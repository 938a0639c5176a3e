/*
 * Stand-in for Play Games' real-time message: a() gives the bytes sent.
 */
package com.google.android.gms.games.multiplayer.realtime;

public class b {

    private final byte[] data;
    private final String senderParticipantId;

    public b(byte[] data, String senderParticipantId) {
        this.data = data;
        this.senderParticipantId = senderParticipantId;
    }

    /** Message data. */
    public byte[] a() {
        return data;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }
}
