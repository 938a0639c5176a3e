/*
 * Stand-in for Play Games' real-time multiplayer. The game server is not rebuilt: rooms live in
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d {

    /** Status of a message that reached its recipient. */
    public static final int STATUS_OK = 0;

    /** Status of a message that found no recipient in the room. */
    public static final int STATUS_MESSAGE_SEND_FAILED = 7001;

    private final List<e> rooms = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int roomsMade = 0;
    private int participantsMade = 0;
    private int messagesSent = 0;

    /** Told whether a reliable message reached its recipient. */
    public interface a_2 {

        void a(int statusCode, int tokenId, String recipientId);
    }

    /** Creates an auto-matched room, or joins an open one of the same variant. */
    public synchronized void a(GoogleApiClient client, final f config) {
        e open = null;
        for (e room : rooms) {
            if (!room.started && room.variant == config.variant) {
                open = room;
                break;
            }
        }
        if (open == null) {
            roomsMade++;
            open = new e("room_" + roomsMade, config.autoMatchPlayers() + 1, config.variant);
            rooms.add(open);
        }
        final e room = open;
        participantsMade++;
        String participantId = "participant_" + participantsMade;
        room.participantsByClient.put(client,
                new com.google.android.gms.games.multiplayer.f(participantId, Games.Players.getCurrentPlayerId(client)));
        room.configsByParticipant.put(participantId, config);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                config.roomUpdateListener.a(STATUS_OK, room);
            }
        });
        if (room.isFull()) {
            room.started = true;
            for (final f joined : room.configsByParticipant.values()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        joined.roomStatusListener.b(room);
                        joined.roomUpdateListener.b(STATUS_OK, room);
                    }
                });
            }
        }
    }

    /** Sends a reliable message to one participant; returns the message token. */
    public synchronized int a(GoogleApiClient client, final a_2 callback, byte[] data, String roomId,
                              final String recipientId) {
        messagesSent++;
        final int token = messagesSent;
        e room = find(roomId);
        com.google.android.gms.games.multiplayer.f sender =
                room == null ? null : room.participantsByClient.get(client);
        final f recipient = room == null ? null : room.configsByParticipant.get(recipientId);
        final boolean delivered = sender != null && recipient != null;
        if (delivered) {
            final b message = new b(data.clone());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recipient.messageListener.a(message);
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(delivered ? STATUS_OK : STATUS_MESSAGE_SEND_FAILED, token, recipientId);
            }
        });
        return token;
    }

    /** The intent of the waiting room, shown until the room has its players. */
    public Intent a(GoogleApiClient client, e room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM")
                .putExtra("room_id", room.b())
                .putExtra("min_participants_to_start", minParticipantsToStart);
    }

    /** Leaves a room; the others hear that this participant left and disconnected. */
    public synchronized void a(GoogleApiClient client, final j listener, final String roomId) {
        final e room = find(roomId);
        if (room != null) {
            com.google.android.gms.games.multiplayer.f left = room.participantsByClient.remove(client);
            if (left != null) {
                room.configsByParticipant.remove(left.i());
                final List<String> leftIds = Collections.singletonList(left.i());
                for (final f other : room.configsByParticipant.values()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            other.roomStatusListener.d(room, leftIds);
                            other.roomStatusListener.f(room, leftIds);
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
                listener.a(STATUS_OK, roomId);
            }
        });
    }

    private e find(String roomId) {
        for (e room : rooms) {
            if (room.b().equals(roomId)) {
                return room;
            }
        }
        return null;
    }
}
