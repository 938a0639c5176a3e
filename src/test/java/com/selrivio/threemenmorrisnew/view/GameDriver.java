package com.selrivio.threemenmorrisnew.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.GameState;
import com.selrivio.threemenmorrisnew.threedicescommon.Cell;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Plays GamePlayActivity by touch, as a player does, and waits for its timers and threads. */
public final class GameDriver {

    private GameDriver() {
    }

    public static GameState state(GamePlayActivity activity) throws Exception {
        // Read by reflection, so renaming the field breaks every test that uses it.
        Field field = GamePlayActivity.class.getDeclaredField("gameModel");
        field.setAccessible(true);
        return (GameState) field.get(activity);
    }

    /**
     * Runs the main looper's tasks for the given time, one by one: the looper's idleFor would run
     * a view animation's frames to its end at once, jumping the clock past the game's timers.
     */
    public static void idle(long millis) {
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        long end = SystemClock.uptimeMillis() + millis;
        // 0 means no task is queued.
        long next = looper.getNextScheduledTaskTime().toMillis();
        while (next != 0 && next <= end) {
            // Each task runs at its own scheduled time, so timers fire in order rather than all at
            // once.
            looper.runOneTask();
            next = looper.getNextScheduledTaskTime().toMillis();
        }
        // Moves the clock on to end even when no tasks remain. For example, idle(1000) started at
        // 5000 ms ends at 6000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /** Lets the same time pass for the game's background threads and for its main looper. */
    public static void pass(long millis) throws InterruptedException {
        // Real sleep for the background threads first, then the same span of looper time.
        Thread.sleep(millis);
        idle(millis);
    }

    /** Lets time pass until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // Checked before each step, so a condition that already holds returns at once. Each
            // step passes 20 ms.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            pass(20);
        }
    }

    /** 'X' for a stone of player one (board positions), 'O' for player two (shadow), '.' free. */
    public static String board(GameState state) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // A cell occupied in both maps prints 'X'.
            cells.append(state.getBoardPositions().get(i).isOccupied() ? 'X'
                    : state.getShadowPositions().get(i).isOccupied() ? 'O' : '.');
        }
        return cells.toString();
    }

    /** Touches down on one cell and lifts the finger on another (the same cell for a drop). */
    public static void touch(GamePlayActivity activity, int downCell, int upCell) throws Exception {
        GameState state = state(activity);
        // The board view is the layout's first child.
        View boardView = ((ViewGroup) activity.findViewById(R.id.three_dices_view_layout)).getChildAt(0);
        Cell down = state.getBoardPositions().get(downCell);
        Cell up = state.getBoardPositions().get(upCell);
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and sit at cell centres: a tap when the cells match, a drag
        // otherwise.
        boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, down.getPosX(), down.getPosY(), 0));
        boardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, up.getPosX(), up.getPosY(), 0));
    }

    /** A random legal drop or slide of player one ('X'): {from, to}, from -1 for a drop; null with none. */
    public static int[] randomMove(String board, boolean dropping, Integer[][] adjacency, Random random) {
        List<int[]> moves = new ArrayList<>();
        for (int to = 0; to < 9; to++) {
            if (board.charAt(to) != '.') {
                continue;
            }
            if (dropping) {
                moves.add(new int[] {-1, to});
            }
            // adjacency[to] lists the neighbours of to. A slide needs one of player one's pieces
            // on one of them, and no slides are offered while dropping.
            for (int from : adjacency[to]) {
                if (!dropping && board.charAt(from) == 'X') {
                    moves.add(new int[] {from, to});
                }
            }
        }
        // null when player one has no move, for example when all its pieces are blocked.
        return moves.isEmpty() ? null : moves.get(random.nextInt(moves.size()));
    }
}
