/*
 * Stand-in for Play Games' room Participant: getParticipantId(), getStatus() (STATUS_JOINED).
 */
package com.google.android.gms.games.multiplayer;

public class Participant {

    public static final int STATUS_JOINED = 2;

    private final String participantId;
    private final String playerId;

    public Participant(String participantId, String playerId) {
        this.participantId = participantId;
        this.playerId = playerId;
    }

    public String getParticipantId() {
        return participantId;
    }

    /** Status in the room; every participant of an in-process room has joined. */
    public int getStatus() {
        // Always joined in this stub, unlike Play Games, which reports each participant's real
        // status.
        return STATUS_JOINED;
    }

    /** The player this participant stands for. */
    public String getPlayerId() {
        return playerId;
    }
}
