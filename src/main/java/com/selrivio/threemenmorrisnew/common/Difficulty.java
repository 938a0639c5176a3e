/*
 * Ties each computer difficulty to a search depth of 1, 2 or 3 and a time limit that scales with
 * it: 1000, 2000 and 3000. fromId turns a stored id back into its constant and returns null for
 * any id outside 1 to 3.
 */
package com.selrivio.threemenmorrisnew.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Level of the computer opponent; each constant fixes its own search depth and time limit, and
 * the id is what gets persisted and looked up.
 */
public enum Difficulty {
    EASY(1, "Easy") {
        @Override
        public int getSearchDepth() {
            return 1;
        }

        @Override
        public int getTimeLimit() {
            return 3000 / 3;
        }
    },
    MEDIUM(2, "Medium") {
        @Override
        public int getSearchDepth() {
            return 2;
        }

        @Override
        public int getTimeLimit() {
            // Integer arithmetic multiplies first, so 3000 * 2 = 6000, and 6000 divided by 3 gives
            // exactly 2000.
            return 3000 * 2 / 3;
        }
    },
    HARD(3, "Hard") {
        @Override
        public int getSearchDepth() {
            return 3;
        }

        @Override
        public int getTimeLimit() {
            return 3000;
        }
    };

    /**
     * Filled once by the static block from values(), keyed by each constant's id.
     */
    private static final Map<Integer, Difficulty> levelsById = new HashMap<>();

    private final int id;
    private final String label;

    static {
        Difficulty[] values = Difficulty.values();
        for (Difficulty level : values) {
            levelsById.put(level.id, level);
        }
    }

    Difficulty(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public static Difficulty fromId(int id) {
        return levelsById.get(id);
    }

    public int getId() {
        return id;
    }

    public abstract int getSearchDepth();

    public abstract int getTimeLimit();

}
