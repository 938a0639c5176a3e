/*
 * Plain mutable holder for one bluetooth_score row, filled through setters by ScoreStore when
 * loading and read through getters when saving. Fields stay at their defaults until set: 0 for the
 * ints and null for the strings.
 */
package com.selrivio.threemenmorrisnew.common.scores;

public class GameRecord {

    private int gameId;
    private String opponentMacAddress;
    private String opponentName;
    /**
     * ScoreStore counts 1 as a win and 2 as a loss.
     */
    private int gameResult;
    private String gameResultString;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOpponentMacAddress(String opponentMacAddress) {
        this.opponentMacAddress = opponentMacAddress;
    }

    public String getOpponentMacAddress() {
        return opponentMacAddress;
    }

    public void setGameResult(int gameResult) {
        this.gameResult = gameResult;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setGameResultString(String gameResultString) {
        this.gameResultString = gameResultString;
    }

    public int getGameResult() {
        return gameResult;
    }

    public String getGameResultString() {
        return gameResultString;
    }
}
