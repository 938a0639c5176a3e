/*
 * Stand-in for Play Games' RoomConfig and its builder (f.a_2).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class f {

    final j roomUpdateListener;
    final c messageListener;
    final h roomStatusListener;
    final Bundle autoMatchCriteria;
    final int variant;

    private f(a_2 builder) {
        this.roomUpdateListener = builder.roomUpdateListener;
        this.messageListener = builder.messageListener;
        this.roomStatusListener = builder.roomStatusListener;
        this.autoMatchCriteria = builder.autoMatchCriteria;
        this.variant = builder.variant;
    }

    /** Auto-match criteria: how many other players to match. */
    public static Bundle a(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    /** A builder for a room reported to the given listener. */
    public static a_2 a(j roomUpdateListener) {
        return new a_2(roomUpdateListener);
    }

    /** Number of other players to wait for. */
    int autoMatchPlayers() {
        return autoMatchCriteria == null ? 0 : autoMatchCriteria.getInt("max_automatch_players");
    }

    public static final class a_2 {

        private final j roomUpdateListener;
        private c messageListener;
        private h roomStatusListener;
        private Bundle autoMatchCriteria;
        private int variant;

        private a_2(j roomUpdateListener) {
            this.roomUpdateListener = roomUpdateListener;
        }

        /** Message listener. */
        public a_2 a(c listener) {
            this.messageListener = listener;
            return this;
        }

        /** Room status listener. */
        public a_2 a(h listener) {
            this.roomStatusListener = listener;
            return this;
        }

        /** Game variant; only players asking for the same variant are matched. */
        public a_2 a(int variant) {
            this.variant = variant;
            return this;
        }

        /** Auto-match criteria. */
        public a_2 a(Bundle autoMatchCriteria) {
            this.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        /** Builds the config. */
        public f a() {
            return new f(this);
        }
    }
}
