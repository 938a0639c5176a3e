/*
 * Stand-in for Play Games' room Participant: i() participant id, b() status (2 = joined).
 */
package com.google.android.gms.games.multiplayer;

public class f {

    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final String playerId;

    public f(String participantId, String playerId) {
        this.participantId = participantId;
        this.playerId = playerId;
    }

    /** Participant id. */
    public String i() {
        return participantId;
    }

    /** Status in the room; every participant of an in-process room has joined. */
    public int b() {
        return STATUS_JOINED;
    }

    /** The player this participant stands for. */
    public String getPlayerId() {
        return playerId;
    }
}
