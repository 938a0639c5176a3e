/*
 * Reads and writes finished game results in the bluetooth_score table reached through the
 * DatabaseHelper singleton. loadScores appends one GameRecord per row to the caller's list and, in
 * the same pass, recounts the shared static winCount and lossCount. saveScore inserts a single
 * record. Both methods log and swallow any exception, so callers get no error signal.
 */
package com.selrivio.threemenmorrisnew.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.selrivio.threemenmorrisnew.common.DatabaseHelper;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.scores.GameRecord;

import java.util.List;

public class ScoreStore {
    // Number of loaded games whose result is 1 and 2, refreshed by loadScores
    public static int winCount = 0;
    public static int lossCount = 0;

    /**
     * Appends rows to the given list rather than replacing its contents. It returns that same
     * list, so rows added before an exception stay in it.
     */
    public static List<GameRecord> loadScores(List<GameRecord> records) {
        Cursor cursor = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            cursor = helper.getReadableDatabase().rawQuery("select * from bluetooth_score", null);
            int iGameResult, iGameResultStr, iOpponentName, iOpponentMacAddress, iGameId;
            // The counters are reset before the query runs, so they reflect only this call's rows.
            // If the query throws, they stay at zero.
            winCount = 0;
            lossCount = 0;
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                // The loop stops at the row count or at the cursor's end, whichever comes first.
                // An empty table adds nothing and leaves both counts at zero.
                for (int iRow = 0; iRow < count && !cursor.isAfterLast(); ++iRow) {
                    GameRecord record = new GameRecord();
                    iGameId = cursor.getColumnIndex("game_id");
                    record.setGameId(cursor.getInt(iGameId));

                    iOpponentMacAddress = cursor.getColumnIndex("opponent_mac_address");
                    record.setOpponentMacAddress((cursor.getString(iOpponentMacAddress)));

                    iOpponentName = cursor.getColumnIndex("opponent_name");
                    record.setOpponentName(cursor.getString(iOpponentName));

                    iGameResult = cursor.getColumnIndex("game_result");
                    record.setGameResult(cursor.getInt(iGameResult));

                    iGameResultStr = cursor.getColumnIndex("game_result_string");
                    record.setGameResultString(cursor.getString(iGameResultStr));

                    records.add(record);

                    // Any result other than 1 or 2 is loaded into the list but counted in neither
                    // field.
                    if (record.getGameResult() == 1) {
                        winCount += 1;
                    } else if (record.getGameResult() == 2) {
                        lossCount += 1;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(ScoreStore.class.getSimpleName(), e);
        } finally {
            // The cursor is closed on every path, including after a logged exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * game_id is not written here, only the opponent and result columns.
     */
    public static void saveScore(GameRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put("opponent_mac_address", record.getOpponentMacAddress());
            values.put("opponent_name", record.getOpponentName());
            values.put("game_result", Integer.valueOf(record.getGameResult()));
            values.put("game_result_string", record.getGameResultString());

            DatabaseHelper helper = DatabaseHelper.getInstance();
            // The second argument is SQLite's null-column hack and is used only when the values
            // are empty. Any insert failure is logged and ignored.
            helper.getWritableDatabase().insert("bluetooth_score", "save", values);
        } catch (Exception e) {
            ErrorLogger.logError(ScoreStore.class.getSimpleName(), e);
        }
    }

}
