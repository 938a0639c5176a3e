package com.selrivio.threemenmorrisnew.common;

import android.util.Pair;
import android.view.View;

import com.selrivio.threemenmorrisnew.c.Move;
import com.selrivio.threemenmorrisnew.threedicescommon.Cell;
import com.selrivio.threemenmorrisnew.threedicescommon.PieceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable state of one game: scores, selections, board cell positions, view maps and a move log.
 * It is not thread-safe.
 */
public class GameState {

    private String playerName = "";
    private String opponentName = "";

    private int moveCount;
    private int scoreOne = 0;
    private int scoreTwo = 0;
    private int roundNumber = 0;
    private Player winner;
    private Player roundWinner;
    private int piecesInHandCountOne;
    private int piecesInHandCountTwo;
    private int targetPosition;

    private Player firstSelection;
    private Player secondSelection;

    private String statusText;

    private float marginX;
    private float marginY;

    /**
     * The accessors below pass these fields through unchanged.
     */
    BoardType boardType;
    Player dragStart;
    Player dragEnd;
    PieceType player1;
    PieceType player2;
    private Difficulty difficultyLevel;
    Player lastSelection;

    private GameMode gameMode;
    private Pair<Player, String> previousMove;
    private Pair<Player, String> lastMove;
    Map<Integer, View> viewMap = new HashMap<>();
    Map<Integer, View> altViewMap = new HashMap<>();

    /**
     * The move log stores each move's from and to values written back to back, with no separator
     * between them.
     */
    private String moveLog = "";

    private long startTime;
    private long endTime;

    private boolean animating;
    private boolean gameOver;

    private Map<Integer, Cell> boardPositions = new HashMap<>();
    private Map<Integer, Cell> shadowPositions = new HashMap<>();

    private float cellSize;
    private int boardSize = 3;
    private int difficulty = 3;

    public void setCellSize(float size) {
        this.cellSize = size;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    public void setWinner(Player winner) {
        this.winner = winner;
    }

    public void setRoundWinner(Player roundWinner) {
        this.roundWinner = roundWinner;
    }

    public Player getRoundWinner() {
        return roundWinner;
    }

    public void setPiecesInHandCountOne(int piecesInHandCountOne) {
        this.piecesInHandCountOne = piecesInHandCountOne;
    }

    public int getPiecesInHandCountOne() {
        return piecesInHandCountOne;
    }

    public void setPiecesInHandCountTwo(int piecesInHandCountTwo) {
        this.piecesInHandCountTwo = piecesInHandCountTwo;
    }

    public int getPiecesInHandCountTwo() {
        return piecesInHandCountTwo;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes made by the caller show up
     * here.
     */
    public void setBoardPositions(Map<Integer, Cell> boardPositions) {
        this.boardPositions = boardPositions;
    }

    public void setShadowPositions(Map<Integer, Cell> shadowPositions) {
        this.shadowPositions = shadowPositions;
    }

    // True when the log ends with the same move played back and forth twice
    public boolean endsWithCycle(Move move) {
        return this.moveLog.endsWith("" + move.getFrom() + move.getTo() + move.getTo() + move.getFrom() + move.getFrom() + move.getTo() + move.getTo() + move.getFrom());
    }
    
    public void appendMove(Move move) {
        // The leading empty string makes this string concatenation, not integer addition. For a
        // move 3 to 4 the log grows by "34", not by 7.
        this.moveLog += move.getFrom() + "" + move.getTo();
    }
    
    public void setPlayer1(PieceType player1) {
        this.player1 = player1;
    }

    public void setPlayer2(PieceType player2) {
        this.player2 = player2;
    }

    public PieceType getPlayer1() {
        return this.player1;
    }

    public PieceType getPlayer2() {
        return this.player2;
    }

    public void setBoardType(BoardType boardType) {
        this.boardType = boardType;
    }

    public BoardType getBoardType() {
        return this.boardType;
    }

    public void setDifficultyLevel(Difficulty difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public Difficulty getDifficultyLevel() {
        return this.difficultyLevel;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public GameMode getGameMode() {
        return this.gameMode;
    }

    public void setPreviousMove(Pair<Player, String> previousMove) {
        this.previousMove = previousMove;
    }

    public Pair<Player, String> getPreviousMove() {
        return previousMove;
    }

    public void setLastMove(Pair<Player, String> lastMove) {
        this.lastMove = lastMove;
    }

    public Pair<Player, String> getLastMove() {
        return lastMove;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public Map<Integer, Cell> getBoardPositions() {
        return boardPositions;
    }
    
    public Map<Integer, Cell> getShadowPositions() {
        return this.shadowPositions;
    }
    
    public void putBoardPosition(int position, Cell cell) {
        boardPositions.put(position, cell);
    }
    
    public void putShadowPosition(int position, Cell cell) {
        shadowPositions.put(position, cell);
    }
    
    public void setViewMap(Map<Integer, View> viewMap) {
        this.viewMap = viewMap;
    }

    public void setAltViewMap(Map<Integer, View> viewMap) {
        this.altViewMap = viewMap;
    }

    public Map<Integer, View> getViewMap() {
        return this.viewMap;
    }

    public Map<Integer, View> getAltViewMap() {
        return this.altViewMap;
    }

    public void setMarginX(float x) {
        this.marginX = x;
    }

    public void setMarginY(float y) {
        this.marginY = y;
    }

    public float getMarginX() {
        return this.marginX;
    }

    public float getMarginY() {
        return this.marginY;
    }

    public float getCellSize() {
        return this.cellSize;
    }

    public void setDifficulty(int difficulty)
    {
        this.difficulty = difficulty;
    }

    public int getDifficulty()
    {
        return this.difficulty;
    }

    public void setDragStart(Player dragStart) {
        this.dragStart = dragStart;
    }

    public void setDragEnd(Player dragEnd) {
        this.dragEnd = dragEnd;
    }

    public void setFirstSelection(Player firstSelection) {
        this.firstSelection = firstSelection;
    }

    public void setSecondSelection(Player secondSelection) {
        this.secondSelection = secondSelection;
    }

    public void setLastSelection(Player lastSelection) {
        this.lastSelection = lastSelection;
    }

    public Player getDragStart() {
        return this.dragStart;
    }

    public Player getDragEnd() {
        return this.dragEnd;
    }

    public Player getLastSelection() {
        return this.lastSelection;
    }

    public Player getFirstSelection() {
        return firstSelection;
    }

    public Player getSecondSelection() {
        return this.secondSelection;
    }

    public void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public void setScoreOne(int scoreOne)
    {
        this.scoreOne = scoreOne;
    }

    public void setScoreTwo(int scoreTwo)
    {
        this.scoreTwo = scoreTwo;
    }

    public String getStatusText()
    {
        return this.statusText;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }

    public Player getWinner() {
        return this.winner;
    }

    public int getScoreOne()
    {
        return this.scoreOne;
    }

    public int getScoreTwo()
    {
        return this.scoreTwo;
    }

    public int getRoundNumber()
    {
        return this.roundNumber;
    }

    public int getMoveCount()
    {
        return this.moveCount;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public void setPlayerName(String playerName)
    {
        this.playerName = playerName;
    }

    public String getPlayerName()
    {
        return this.playerName;
    }

    public String getOpponentName() {
        return opponentName;
    }
}
