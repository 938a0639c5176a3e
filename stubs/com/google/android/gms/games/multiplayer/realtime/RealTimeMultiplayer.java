/*
 * Stand-in for Play Games' RealTimeMultiplayer. The game server is not rebuilt: rooms live in
 * this process. Clients that ask for an auto-matched room of the same variant share one room; a
 * reliable message is handed to the other participant's message listener; leaving tells the
 * others that the peer left. Every report reaches the listeners on the main thread.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealTimeMultiplayer {

    private final List<Room> rooms = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int roomsMade = 0;
    private int participantsMade = 0;
    private int messagesSent = 0;

    /** Told whether a reliable message reached its recipient. */
    public interface ReliableMessageSentCallback {

        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId);
    }

    /** Creates an auto-matched room, or joins an open one of the same variant. */
    public synchronized void create(GoogleApiClient client, final RoomConfig config) {
        Room open = null;
        for (Room room : rooms) {
            // Matching ignores the exclusive bit mask, unlike Play Games, which uses it when
            // pairing players.
            if (!room.started && room.variant == config.variant) {
                open = room;
                break;
            }
        }
        if (open == null) {
            roomsMade++;
            open = new Room("room_" + roomsMade, config.autoMatchPlayers() + 1, config.variant);
            rooms.add(open);
        }
        final Room room = open;
        participantsMade++;
        String participantId = "participant_" + participantsMade;
        room.participantsByClient.put(client,
                new Participant(participantId, Games.Players.getCurrentPlayerId(client)));
        room.configsByParticipant.put(participantId, config);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
            }
        });
        if (room.isFull()) {
            room.started = true;
            for (final RoomConfig joined : room.configsByParticipant.values()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        joined.roomStatusListener.onConnectedToRoom(room);
                        joined.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                    }
                });
            }
        }
    }

    /** Sends a reliable message to one participant; returns the message token. */
    public synchronized int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
                                           byte[] data, String roomId, final String recipientId) {
        messagesSent++;
        final int token = messagesSent;
        Room room = find(roomId);
        Participant sender =
                room == null ? null : room.participantsByClient.get(client);
        final RoomConfig recipient = room == null ? null : room.configsByParticipant.get(recipientId);
        final boolean delivered = sender != null && recipient != null;
        if (delivered) {
            final RealTimeMessage message = new RealTimeMessage(data.clone());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recipient.messageListener.onRealTimeMessageReceived(message);
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRealTimeMessageSent(delivered ? GamesStatusCodes.STATUS_OK
                        : GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, token, recipientId);
            }
        });
        return token;
    }

    /** The intent of the waiting room, shown until the room has its players. */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.getRoomId())
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    /** Leaves a room; the others hear that this participant left and disconnected. */
    public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final Room room = find(roomId);
        if (room != null) {
            Participant left = room.participantsByClient.remove(client);
            if (left != null) {
                room.configsByParticipant.remove(left.getParticipantId());
                final List<String> leftIds = Collections.singletonList(left.getParticipantId());
                for (final RoomConfig other : room.configsByParticipant.values()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            other.roomStatusListener.onPeerLeft(room, leftIds);
                            other.roomStatusListener.onPeersDisconnected(room, leftIds);
                        }
                    });
                }
            }
            if (room.participantsByClient.isEmpty()) {
                rooms.remove(room);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
    }

    private Room find(String roomId) {
        for (Room room : rooms) {
            if (room.getRoomId().equals(roomId)) {
                return room;
            }
        }
        return null;
    }
}
