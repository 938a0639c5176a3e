/*
 * Stand-in for Play Games' Room: b() id, i() participants, a_(playerId) the participant id of a
 * player. The in-process rooms of realtime.d also keep here whom to tell of what.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class e {

    private final String roomId;
    final int capacity;
    final int variant;
    /** Set once the room had all its players; it is then no longer open to matching. */
    boolean started;
    final Map<GoogleApiClient, com.google.android.gms.games.multiplayer.f> participantsByClient =
            new LinkedHashMap<>();
    final Map<String, f> configsByParticipant = new LinkedHashMap<>();

    e(String roomId, int capacity, int variant) {
        this.roomId = roomId;
        this.capacity = capacity;
        this.variant = variant;
    }

    /** Room id. */
    public String b() {
        return roomId;
    }

    /** Participants. */
    public ArrayList<com.google.android.gms.games.multiplayer.f> i() {
        return new ArrayList<>(participantsByClient.values());
    }

    /** The participant id of a player in this room, or null. */
    public String a_(String playerId) {
        for (com.google.android.gms.games.multiplayer.f participant : participantsByClient.values()) {
            if (participant.getPlayerId().equals(playerId)) {
                return participant.i();
            }
        }
        return null;
    }

    boolean isFull() {
        return participantsByClient.size() >= capacity;
    }
}
