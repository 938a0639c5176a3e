/*
 * Stand-in for Play Games' RoomConfig and its Builder.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {

    final RoomUpdateListener roomUpdateListener;
    final RealTimeMessageReceivedListener messageListener;
    final RoomStatusUpdateListener roomStatusListener;
    final Bundle autoMatchCriteria;
    final int variant;

    private RoomConfig(Builder builder) {
        this.roomUpdateListener = builder.roomUpdateListener;
        this.messageListener = builder.messageListener;
        this.roomStatusListener = builder.roomStatusListener;
        this.autoMatchCriteria = builder.autoMatchCriteria;
        this.variant = builder.variant;
    }

    /** Auto-match criteria: how many other players to match. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    /** A builder for a room reported to the given listener. */
    public static Builder builder(RoomUpdateListener roomUpdateListener) {
        return new Builder(roomUpdateListener);
    }

    /** Number of other players to wait for. */
    int autoMatchPlayers() {
        // Only the maximum count is read, so a room waits for exactly that many others. The
        // exclusive bit mask is ignored, unlike Play Games, which uses it in matching.
        return autoMatchCriteria == null ? 0 : autoMatchCriteria.getInt("max_automatch_players");
    }

    public static final class Builder {

        private final RoomUpdateListener roomUpdateListener;
        private RealTimeMessageReceivedListener messageListener;
        private RoomStatusUpdateListener roomStatusListener;
        private Bundle autoMatchCriteria;
        private int variant;

        private Builder(RoomUpdateListener roomUpdateListener) {
            this.roomUpdateListener = roomUpdateListener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            this.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            this.roomStatusListener = listener;
            return this;
        }

        /** Game variant; only players asking for the same variant are matched. */
        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
