/*
 * Holds the mutable state of one match: player names and piece types, turns, scores and round,
 * pieces still in hand, selected positions, board cell positions and their views, chat lines, turn
 * times and a log of moves. Almost every member is a plain getter or setter; only the move log
 * adds logic, which detects a move repeated back and forth. Maps are kept by reference: setters
 * store the caller's map and getters return the live one, so edits on either side show up in the
 * state.
 */
package com.selrivio.threemenmorrisnew.common;

import android.util.Pair;
import android.view.View;

import com.selrivio.threemenmorrisnew.c.Move;
import com.selrivio.threemenmorrisnew.threedicescommon.Cell;
import com.selrivio.threemenmorrisnew.threedicescommon.PieceType;

import java.util.HashMap;
import java.util.Map;

public class GameState {

    /**
     * Names start as empty strings, so the getters return empty text, not null, before any name is
     * set.
     */
    private String playerName = "";
    private String opponentName = "";

    private int sourcePosition;
    /**
     * Scores and the round number start at zero. Nothing here increments them, so callers set each
     * new value.
     */
    private int scoreOne = 0;
    private int scoreTwo = 0;
    private int roundNumber = 0;
    private Player winner;
    private Player roundWinner;
    /**
     * Pieces in hand for each side default to zero until a setter gives the starting count.
     */
    private int piecesInHandCountOne;
    private int piecesInHandCountTwo;
    private int targetPosition;

    private Player firstSelection;
    private Player secondSelection;

    private String opponentAddress;

    private float lineThickness;
    private float stoneSize;

    /**
     * The accessors below pass these fields through unchanged.
     */
    BoardType boardType;
    /**
     * firstTurn and currentTurn are separate fields, so changing the current turn leaves the
     * record of who began untouched.
     */
    Player firstTurn;
    Player currentTurn;
    PieceType player1;
    PieceType player2;
    /**
     * difficultyLevel and the int difficulty further down are independent fields; setting one
     * never updates the other.
     */
    private Difficulty difficultyLevel;
    Player greenPlayer;

    private GameMode gameMode;
    private Pair<Player, String> previousChat;
    private Pair<Player, String> lastChat;
    /**
     * The view maps start empty. Being package-private, they can also be reached directly by
     * classes in this package.
     */
    Map<Integer, View> viewMap = new HashMap<>();
    Map<Integer, View> altViewMap = new HashMap<>();

    /**
     * Nothing here shortens this log, so it holds every move appended to this instance.
     */
    private String moveLog = "";

    private long playerOneTurnTime;
    private long playerTwoTurnTime;

    private boolean roundInProgress;
    private boolean gameOver;

    /**
     * Cell positions start as empty maps. setBoardPositions and setShadowPositions replace the map
     * itself, after which the put methods write into the caller's map.
     */
    private Map<Integer, Cell> boardPositions = new HashMap<>();
    private Map<Integer, Cell> shadowPositions = new HashMap<>();

    private float cellSize;
    /**
     * The board defaults to 3 per side and difficulty to 3 until the setters change them.
     */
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

    public void setSourcePosition(int sourcePosition) {
        this.sourcePosition = sourcePosition;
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

    public void setBoardPositions(Map<Integer, Cell> boardPositions) {
        this.boardPositions = boardPositions;
    }

    public void setShadowPositions(Map<Integer, Cell> shadowPositions) {
        this.shadowPositions = shadowPositions;
    }

    // True when the log ends with the same move played back and forth twice
    public boolean endsWithCycle(Move move) {
        // If positions are numbers, the leading empty string makes the + chain build text instead
        // of adding them. For a move from 3 to 4, the tail sought is 34433443. The log ends with
        // it after the moves 3→4, 4→3, 3→4 and 4→3 have been appended. With single-digit
        // positions, a log shorter than eight characters never matches.
        return this.moveLog.endsWith("" + move.getFrom() + move.getTo() + move.getTo() + move.getFrom() + move.getFrom() + move.getTo() + move.getTo() + move.getFrom());
    }
    
    public void appendMove(Move move) {
        // The empty string between the two positions keeps them as text, so 3 and 4 join as 34
        // rather than summing to 7. No separator is added, so each move of single-digit positions
        // adds exactly two characters.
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

    public void setPreviousChat(Pair<Player, String> previousChat) {
        this.previousChat = previousChat;
    }

    public Pair<Player, String> getPreviousChat() {
        return previousChat;
    }

    public void setLastChat(Pair<Player, String> lastChat) {
        this.lastChat = lastChat;
    }

    public Pair<Player, String> getLastChat() {
        return lastChat;
    }

    public void setPlayerOneTurnTime(long playerOneTurnTime) {
        this.playerOneTurnTime = playerOneTurnTime;
    }

    public long getPlayerOneTurnTime() {
        return playerOneTurnTime;
    }

    public void setPlayerTwoTurnTime(long playerTwoTurnTime) {
        this.playerTwoTurnTime = playerTwoTurnTime;
    }

    public long getPlayerTwoTurnTime() {
        return playerTwoTurnTime;
    }

    public void setRoundInProgress(boolean roundInProgress) {
        this.roundInProgress = roundInProgress;
    }

    public boolean isRoundInProgress() {
        return roundInProgress;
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
    
    /**
     * Stores the given map itself, so views the caller adds to it later appear in getViewMap.
     */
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

    public void setLineThickness(float x) {
        this.lineThickness = x;
    }

    public void setStoneSize(float y) {
        this.stoneSize = y;
    }

    public float getLineThickness() {
        return this.lineThickness;
    }

    public float getStoneSize() {
        return this.stoneSize;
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

    public void setFirstTurn(Player firstTurn) {
        this.firstTurn = firstTurn;
    }

    public void setCurrentTurn(Player currentTurn) {
        this.currentTurn = currentTurn;
    }

    public void setFirstSelection(Player firstSelection) {
        this.firstSelection = firstSelection;
    }

    public void setSecondSelection(Player secondSelection) {
        this.secondSelection = secondSelection;
    }

    public void setGreenPlayer(Player greenPlayer) {
        this.greenPlayer = greenPlayer;
    }

    public Player getFirstTurn() {
        return this.firstTurn;
    }

    public Player getCurrentTurn() {
        return this.currentTurn;
    }

    public Player getGreenPlayer() {
        return this.greenPlayer;
    }

    public Player getFirstSelection() {
        return firstSelection;
    }

    public Player getSecondSelection() {
        return this.secondSelection;
    }

    public void setOpponentAddress(String opponentAddress)
    {
        this.opponentAddress = opponentAddress;
    }

    public void setScoreOne(int scoreOne)
    {
        this.scoreOne = scoreOne;
    }

    public void setScoreTwo(int scoreTwo)
    {
        this.scoreTwo = scoreTwo;
    }

    public String getOpponentAddress()
    {
        return this.opponentAddress;
    }

    /**
     * gameOver and winner stay false and null until set; winner is kept apart from roundWinner.
     */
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

    public int getSourcePosition()
    {
        return this.sourcePosition;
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
