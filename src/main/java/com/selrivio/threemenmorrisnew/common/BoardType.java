/*
 * Describes two layouts of a nine-point board, with points numbered 0 to 8 row by row, as the win
 * lines show: {0,1,2} is the top row and {0,3,6} the left column. Each constant returns its own
 * static tables through the abstract getters. Every caller gets the same array instances, so the
 * tables must be treated as read-only. TYPE_ONE adds the two diagonals through the centre, while
 * TYPE_TWO uses only rows and columns.
 */
package com.selrivio.threemenmorrisnew.common;

import java.util.HashMap;
import java.util.Map;

public enum BoardType {
    TYPE_ONE(1, "Type One") {
        @Override
        public Integer[][] getAdjacency() {
            return adjacencyOne;
        }

        @Override
        public int[][][] getMills() {
            return millsOne;
        }

        @Override
        public Integer[][] getWinLines() {
            return winLinesOne;
        }
    },
    TYPE_TWO(2, "Type Two") {
        @Override
        public Integer[][] getAdjacency() {
            return adjacencyTwo;
        }

        @Override
        public int[][][] getMills() {
            return millsTwo;
        }

        @Override
        public Integer[][] getWinLines() {
            return winLinesTwo;
        }
    };

    private static final Map<Integer, BoardType> typesById = new HashMap<>();

    static {
        BoardType[] values = values();
        for (BoardType type : values) {
            typesById.put(type.id, type);
        }
    }

    private final int id;
    private final String label;
    /**
     * Neighbours of each point, indexed by point. With diagonals the centre 4 touches all eight
     * other points, and each corner touches its two edge neighbours plus 4; for example, point 0
     * reaches 3, 1 and 4.
     */
    private static final Integer[][] adjacencyOne =
            {{3, 1, 4}, {0, 2, 4}, {1, 5, 4}, {6, 0, 4}, {0, 1, 2, 3, 5, 6, 7, 8},
                    {2, 8, 4}, {7, 3, 4}, {8, 6, 4}, {5, 7, 4}};

    /**
     * Without diagonals the centre's only neighbours are the four edge points, and each corner has
     * just two neighbours.
     */
    private static final Integer[][] adjacencyTwo =
            {{3, 1}, {0, 2, 4}, {1, 5}, {6, 0, 4}, {1, 3, 5, 7}, {2, 8, 4}, {7, 3}, {8, 6, 4},
                    {5, 7}};

    /**
     * For each point, every line through it, each written with that point first. The centre has
     * four lines (two straight, two diagonal) and each edge point has two.
     */
    private static final int[][][] millsOne =
            {{{0, 1, 2}, {0, 3, 6}, {0, 4, 8}},
                    {{1, 0, 2}, {1, 4, 7}},
                    {{2, 0, 1}, {2, 4, 6}, {2, 5, 8}},
                    {{3, 0, 6}, {3, 4, 5}},
                    {{4, 3, 5}, {4, 1, 7}, {4, 0, 8}, {4, 2, 6}},
                    {{5, 3, 4}, {5, 2, 8}},
                    {{6, 0, 3}, {6, 7, 8}, {6, 2, 4}},
                    {{7, 6, 8}, {7, 1, 4}},
                    {{8, 6, 7}, {8, 0, 4}, {8, 2, 5}}};

    private static final int[][][] millsTwo =
            {{{0, 1, 2}, {0, 3, 6}},
                    {{1, 0, 2}, {1, 4, 7}},
                    {{2, 0, 1}, {2, 5, 8}},
                    {{3, 0, 6}, {3, 4, 5}},
                    {{4, 3, 5}, {4, 1, 7}},
                    {{5, 3, 4}, {5, 2, 8}},
                    {{6, 0, 3}, {6, 7, 8}},
                    {{7, 6, 8}, {7, 1, 4}},
                    {{8, 6, 7}, {8, 2, 5}}};

    private static final Integer[][] winLinesOne =
            {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    private static final Integer[][] winLinesTwo =
            {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}};

    BoardType(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public abstract Integer[][] getAdjacency();

    public abstract int[][][] getMills();

    public abstract Integer[][] getWinLines();
}
