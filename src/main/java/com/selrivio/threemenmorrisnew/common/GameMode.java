/*
 * Lists the ways a game can be played and lets each mode start its own screen through launch.
 * ONLINE and MULTI_PLAYER open GamePlayActivity, and BLUETOOTH opens BluetoothActivity. Each of
 * these passes its id under the "game_mode" extra and then finishes the calling activity. fromId
 * maps an id back to its mode and returns null for an unknown id.
 */
package com.selrivio.threemenmorrisnew.common;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.threemenmorrisnew.view.activities.BluetoothActivity;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;

import java.util.HashMap;
import java.util.Map;

public enum GameMode {
    SINGLE_PLAYER(1, "SINGLE_PLAYER") {
        @Override
        public void launch(Activity context, GameState gameState) {
        }
    },
    ONLINE(2, "ONLINE") {
        @Override
        public void launch(Activity context, GameState gameState) {
            Intent intent = new Intent(context, GamePlayActivity.class);
            // The int id rather than the enum goes into the intent, so the receiving screen can
            // rebuild the mode with fromId.
            intent.putExtra("game_mode", getId());
            context.startActivity(intent);
            // Finishing after startActivity removes the calling screen from the back stack, so
            // Back from the game does not return to it.
            context.finish();
        }
    },
    MULTI_PLAYER(3, "MULTI_PLAYER") {
        @Override
        public void launch(Activity context, GameState gameState) {
            Intent intent = new Intent(context, GamePlayActivity.class);
            intent.putExtra("game_mode", getId());
            context.startActivity(intent);
            context.finish();
        }
    }, BLUETOOTH(4, "BLUETOOTH") {
        @Override
        public void launch(Activity context, GameState gameState) {
            Intent intent = new Intent(context, BluetoothActivity.class);
            intent.putExtra("game_mode", getId());
            context.startActivity(intent);
            context.finish();
        }
    };

    private static final Map<Integer, GameMode> modesById = new HashMap<>();

    private final int id;
    private final String label;

    static {
        GameMode[] values = GameMode.values();
        for (GameMode mode : values) {
            modesById.put(mode.id, mode);
        }
    }

    GameMode(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public static GameMode fromId(int id) {
        return modesById.get(id);
    }

    public int getId() {
        return id;
    }

    public abstract void launch(Activity context, GameState gameState);
}
