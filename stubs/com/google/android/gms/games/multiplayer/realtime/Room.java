/*
 * Stand-in for Play Games' Room: getRoomId(), getParticipants(), getParticipantId(playerId). The
 * in-process rooms of RealTimeMultiplayer also keep here whom to tell of what.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Room {

    private final String roomId;
    final int capacity;
    final int variant;
    /** Set once the room had all its players; it is then no longer open to matching. */
    boolean started;
    final Map<GoogleApiClient, Participant> participantsByClient =
            new LinkedHashMap<>();
    final Map<String, RoomConfig> configsByParticipant = new LinkedHashMap<>();

    Room(String roomId, int capacity, int variant) {
        this.roomId = roomId;
        this.capacity = capacity;
        this.variant = variant;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participantsByClient.values());
    }

    /** The participant id of a player in this room, or null. */
    public String getParticipantId(String playerId) {
        for (Participant participant : participantsByClient.values()) {
            if (participant.getPlayerId().equals(playerId)) {
                return participant.getParticipantId();
            }
        }
        return null;
    }

    boolean isFull() {
        return participantsByClient.size() >= capacity;
    }
}
