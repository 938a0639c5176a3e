/*
 * Names the two sides of a game with ids 0 and 1. getOpponent swaps between them, and fromId turns
 * a stored id back into a side, returning null for any other number.
 */
package com.selrivio.threemenmorrisnew.common;

import java.util.HashMap;
import java.util.Map;

public enum Player {
    PLAYER_ONE(0, "Player One") {
        @Override
        public Player getOpponent() {
            return PLAYER_TWO;
        }
    },
    PLAYER_TWO(1, "Player Two") {
        @Override
        public Player getOpponent() {
            return PLAYER_ONE;
        }
    };

    private static final Map<Integer, Player> playersById = new HashMap<>();

    private final int id;
    private final String label;

    static {
        Player[] values = values();
        for (Player value : values) {
            playersById.put(value.id, value);
        }
    }

    Player(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public static Player fromId(int id) {
        return playersById.get(id);
    }

    public int getId() {
        return id;
    }

    /**
     * Each constant returns the other, so calling it twice gives back the original player.
     */
    public abstract Player getOpponent();
}
