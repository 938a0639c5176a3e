/*
 * Runs a match of up to three rounds of a 3-by-3 stone game in one of four modes: against a
 * minimax search, two players on one device, a Bluetooth peer, or an online real-time room.
 * Touches on BoardView and opponent moves set source and target cells in gameModel and then call
 * applyGameState; opponent moves arrive through aiCallback, BluetoothExchangeTask or
 * onRealTimeMessageReceived and are checked by isValidOpponentMove. applyGameState updates
 * boardPositions for player one and shadowPositions for player two, animates stones, relays this
 * device's moves to a remote peer, and checks for a mill or a blocked opponent before passing the
 * turn. endRound scores each round after a short delay. It then either shows the round result,
 * which swaps the first mover and calls startGame(false), or shows the match result once the third
 * round ends or the opponent leaves.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.a.MinimaxPlayer;
import com.selrivio.threemenmorrisnew.b.AiCallback;
import com.selrivio.threemenmorrisnew.c.Board;
import com.selrivio.threemenmorrisnew.c.LabelSet;
import com.selrivio.threemenmorrisnew.c.Move;
import com.selrivio.threemenmorrisnew.common.AlertDialogs;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.AppState;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.BackgroundExecutor;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.Difficulty;
import com.selrivio.threemenmorrisnew.common.DialogHelper;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.GameMessage;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.GameState;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.selrivio.threemenmorrisnew.common.database.ScoreStore;
import com.selrivio.threemenmorrisnew.common.scores.GameRecord;
import com.selrivio.threemenmorrisnew.threedicescommon.BoardUtils;
import com.selrivio.threemenmorrisnew.threedicescommon.Cell;
import com.selrivio.threemenmorrisnew.threedicescommon.CandyView;
import com.selrivio.threemenmorrisnew.threedicescommon.PieceType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The activity implements every listener itself, so sign-in, invitation, room status and real-time
 * message callbacks all land on the methods below and share the same fields.
 */
public class GamePlayActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnInvitationReceivedListener,
        RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener {

    /**
     * Request code handed to the sign-in resolution in onConnectionFailed; onActivityResult
     * matches it to retry the connection or show an error dialog.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the waiting-room screen opened by showWaitingRoom; an OK result starts the
     * online game, while a cancel leaves as MATCH_NOT_FOUND.
     */
    private static final int RC_WAITING_ROOM = 10002;

    /**
     * Reserve panel shown in ll_player1 in player one's colour. setupCandyContainers swaps it out
     * whenever colours are reassigned, and hidePlayerOneReserve hides the whole panel once no
     * stones remain in hand.
     */
    private View playerOneReserve;
    private View playerTwoReserve;
    /**
     * Game state shared by every method and inner task: mode, both cell lists, stones in hand,
     * scores, round number, whose turn it is, and the source and target cells of the move being
     * applied. onCreate creates it before initGame reads it.
     */
    private GameState gameModel;
    private int screenHeight;
    private int screenWidth;
    /**
     * applyGameState replaces this with a new Canvas on every call; HintTask draws its demo
     * candies on whichever instance is current.
     */
    private Canvas drawCanvas;
    /**
     * Countdown for this device's own online turn; each startTurnTimer call replaces it, and
     * cancelTurnTimer stops it.
     */
    private CountDownTimer turnTimer;
    /**
     * Single-player callback that feeds every move into aiBoard and animates the computer's moves;
     * startGame replaces it each round.
     */
    private AiCallback aiCallback;
    /**
     * Board model the search works on. It is rebuilt each single-player round from the id of the
     * side that moves first.
     */
    private Board aiBoard;
    /**
     * Search engine bound to aiBoard. computeAiMove resets its depth and time limit from the
     * difficulty before each search.
     */
    private MinimaxPlayer computerPlayer;
    /**
     * Carries a move from a worker thread to the main-thread post that applies it. A null left by
     * the search means the computer has no move.
     */
    private Move pendingMove;
    /**
     * Screen-wide layer in which a newly placed stone flies from its reserve slot. The stone is
     * moved into boardLayout when the flight ends.
     */
    private RelativeLayout fullScreenLayout;
    private LinearLayout player1CandyLayout;
    private LinearLayout player2CandyLayout;
    /**
     * Shrinking time bars for each side's turn. They are kept so that the other side's turn can
     * cancel a bar that is still running.
     */
    private ScaleAnimation playerOneProgressAnim;
    private ScaleAnimation playerTwoProgressAnim;
    Button signInButton;
    LinearLayout userStatusLayout;
    LinearLayout chatContainer;
    RelativeLayout gameLayout;
    RelativeLayout boardLayout;
    RelativeLayout chatPanel;
    RelativeLayout helpPanel;
    RelativeLayout helpInnerLayout;
    RelativeLayout pickHelperPanel;
    TextView playerOneName;
    TextView playerTwoName;
    TextView turnTimerText;
    TextView pickHelperText;
    ImageView playerOneTurnStatus;
    ImageView playerTwoTurnStatus;
    ImageView playerTwoProgress;
    ImageView playerOneProgress;

    ImageView option1;
    ImageView option2;
    ImageView option3;
    AdView adView;
    ImageButton chatSendButton;
    ImageButton chatCloseButton;
    ImageButton helpCloseButton;
    EditText chatEditText;
    /**
     * Board drawing view
     */
    BoardView boardView;

    /**
     * True while a sign-in resolution is showing. onConnectionFailed ignores failures during that
     * time, and the RC_SIGN_IN result clears the flag.
     */
    private boolean signInInProgress = false;

    /**
     * Set when the user asked to connect to the games service
     */
    boolean connectRequested;

    /**
     * True until the first sign in failure has been handled
     */
    private boolean firstSignInAttempt = true;

    /**
     * Id of the last received invitation
     */
    private String pendingInvitationId = null;
    /** Set while a round result waits in endRound's delay; later calls in that time are dropped. */
    private boolean roundEnding = false;

    /**
     * Id of the current room
     */
    private String matchId = null;

    /**
     * Id of this player in the room
     */
    private String myParticipantId = null;
    /**
     * Participant list taken in onConnectedToRoom; sendGameMessage walks it to address every
     * joined peer.
     */
    private ArrayList<Participant> participants = null;

    /**
     * Exit to perform once the interstitial ad is closed
     */
    ExitReason pendingExit;
    /**
     * Whether the move hint still has to be shown
     */
    private boolean showMoveHint = false;
    /**
     * Interstitial ad
     */
    InterstitialAd interstitialAd;
    /**
     * Client used to connect to the games service
     */
    GoogleApiClient googleApiClient;

    /**
     * Puts a stone view on cell position, using boardPositions and viewMap for player 1 and
     * shadowPositions and altViewMap for any other value. The cell is marked occupied and keeps
     * the view. Callers decrement the stones in hand first, so the reserve slot read is count plus
     * one: with 3 in hand, placing drops the count to 2, and slot 3, the one just emptied, is
     * where the flight starts. Only the animated path reads that slot location; with animate false
     * the stone is dropped straight onto the cell.
     */
    private void placeStone(int player, int position, final PieceType pieceType, boolean animate) {
        // CANDY_GREEN inflates the green layout, and every other piece type gets the red one.
        int pieceLayout = (pieceType == PieceType.CANDY_GREEN) ? R.layout.candy_green : R.layout.candy_red;
        final View view = getLayoutInflater().inflate(pieceLayout, null);
        final Cell cell;
        if (player == 1) {
            cell = gameModel.getBoardPositions().get(position);
        } else {
            cell = gameModel.getShadowPositions().get(position);
        }

        int[] screenPositions = new int[2];
        // The cell keeps the view so that a later slide can hide it and remove it from
        // boardLayout.
        if (player == 1) {
            // Update cell information
            gameModel.getBoardPositions().get(position).setOccupied(true);
            gameModel.getBoardPositions().get(position).setView(view);

            // Get the view map
            Map<Integer, View> map = gameModel.getViewMap();
            int size = gameModel.getPiecesInHandCountOne();

            // Retrieve the view associated with a key and compute its location on screen
            map.get(size + 1).getLocationOnScreen(screenPositions);
        } else {
            // Update cell information
            gameModel.getShadowPositions().get(position).setOccupied(true);
            gameModel.getShadowPositions().get(position).setView(view);

            // Get the alternate view map
            Map<Integer, View> map = gameModel.getAltViewMap();
            int size = gameModel.getPiecesInHandCountTwo();

            // Retrieve the view associated with a key and compute its location on screen
            map.get(size + 1).getLocationOnScreen(screenPositions);
        }

        // If animate is true, fly the stone from the reserve to the board
        if (animate) {
            // Hide player view pieces
            hidePlayerOneReserve();
            hidePlayerTwoReserve();
            // Add the view to a full-screen layout
            fullScreenLayout.addView(view);

            // Compute target coordinates for animation
            float endX = boardLayout.getX() + cell.getPosX() - gameModel.getStoneSize() / 2.0f;
            float endY = boardLayout.getY() + cell.getPosY() - gameModel.getStoneSize() / 2.0f;
            // The flight starts at the reserve slot's on-screen position. Example: a slot at (40,
            // 1500), a cell centre at (300, 300), a board at (0, 200) and a 100-pixel stone give a
            // flight from (40, 1500) to (250, 450).
            float startY = screenPositions[1];
            float startX = screenPositions[0];

            AnimatorSet moveStone = new AnimatorSet();
            ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY"
                    , startY, endY);
            ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX"
                    , startX, endX);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY"
                    , 0.5f, 1f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX"
                    , 0.5f, 1f);
            // Position and scale animate together over 300 ms, and the stone grows from half size
            // to full size on the way.
            moveStone.playTogether(moveX, moveY, scaleX, scaleY);
            moveStone.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Remove the view from the full-screen layout and add it to the board layout
                    fullScreenLayout.removeView(view);
                    view.setX(cell.getPosX() - gameModel.getStoneSize() / 2.0f);
                    view.setY(cell.getPosY() - gameModel.getStoneSize() / 2.0f);
                    boardLayout.addView(view);
                    // Check game state and display move hint view if needed
                    if (!gameModel.isGameOver() && pieceType == gameModel.getPlayer2()
                            && showMoveHint
                            && gameModel.getPiecesInHandCountOne() == 0
                            && !BoardUtils.hasMill(gameModel.getTargetPosition(),
                            gameModel.getShadowPositions(), gameModel.getBoardType())) {
                        // Each hint runs on a new cached thread pool, so it does not wait behind
                        // tasks on BackgroundExecutor.
                        new HintTask(gameModel.getPlayer1()).executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            moveStone.setDuration(300);
            moveStone.start();
        } else {
            // Set view coordinates to cell position and add to board layout
            view.setX(cell.getPosX() - gameModel.getStoneSize() / 2.0f);
            view.setY(cell.getPosY() - gameModel.getStoneSize() / 2.0f);
            boardLayout.addView(view);
        }
    }

    /**
     * Player one's messages use the my_chat bubble and player two's use the opponent_chat bubble;
     * each call appends one bubble to chatContainer.
     */
    private void showChatMessage(Pair<Player, String> chatData) {
        View view = chatData.first == Player.PLAYER_ONE ? getLayoutInflater().inflate(R.layout.my_chat, null) : getLayoutInflater().inflate(R.layout.opponent_chat, null);
        TextView chatText = (TextView) view.findViewById(R.id.tv_chat);
        AppUtils.applyTextViewFont(chatText, this);
        chatText.setText(chatData.second);
        chatContainer.addView(view);
    }

    /**
     * One shared overlay shows the round start, round result, match result, leave prompt and move
     * hint. Each call replaces the overlay's content, resizes the inner box and brings the panel
     * back on screen; hideHelpOverlay moves it down by screenHeight.
     */
    private void showOverlay(View view, int height, int width) {
        ViewGroup.LayoutParams layoutParams = helpInnerLayout.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        helpPanel.setVisibility(View.VISIBLE);
        helpInnerLayout.setLayoutParams(layoutParams);
        helpInnerLayout.removeAllViews();
        helpInnerLayout.addView(view);
        helpPanel.setTranslationY(0.0f);
    }

    /**
     * Only the score part is coloured. Example: label "You : " with score 2 gives "You :  2", and
     * the cyan span starts at the label's length, so it covers " 2".
     */
    private void setScoreText(TextView textView, String label, int score) {
        SpannableString spannableString = new SpannableString(label + " " + score);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cyan)), label.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Scores a finished round 600 ms later, a delay longer than the 300 ms stone flight. It then
     * shows either a round result or, when the round number has reached 3 or the opponent left,
     * the match result. The side with more points wins the match, and equal scores give
     * PLAYER_TWO. Example: the first two rounds end 1-1, then player one takes round 3, so the
     * score is 2-1 and PLAYER_ONE wins.
     */
    private void endRound(final Player roundWinner, final boolean noMoveLeft, final boolean opponentLeft) {
        // A second call while the first waits, e.g. another leave callback, counts nothing.
        if (gameModel.isGameOver() || roundEnding) {
            return;
        }
        // The flag is cleared as soon as the delayed runnable runs, so it only guards the 600 ms
        // wait.
        roundEnding = true;
        gameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                roundEnding = false;
                gameModel.setRoundWinner(roundWinner);
                if (gameModel.getRoundWinner() == Player.PLAYER_ONE) {
                    gameModel.setScoreOne(gameModel.getScoreOne() + 1);
                } else {
                    gameModel.setScoreTwo(gameModel.getScoreTwo() + 1);
                }
                setScoreText(playerOneName, gameModel.getPlayerName() + " : ", gameModel.getScoreOne());
                setScoreText(playerTwoName, gameModel.getOpponentName() + " : ", gameModel.getScoreTwo());
                // Example: round 2 ending normally leads to showRoundResult and another round,
                // while an opponent who leaves during round 1 still ends the whole match.
                if (!opponentLeft && gameModel.getRoundNumber() < 3) {
                    showRoundResult(noMoveLeft);
                } else {
                    gameModel.setGameOver(true);
                    gameModel.setWinner(gameModel.getScoreOne() > gameModel.getScoreTwo() ? Player.PLAYER_ONE
                            : Player.PLAYER_TWO);
                    showMatchResult(noMoveLeft, opponentLeft);
                }
            }
        }, 600L);
    }

    /**
     * Reads the mode from the "game_mode" extra, defaulting to single player, fixes the board type
     * to TYPE_TWO, and locks portrait with the screen kept on. Each mode then sets names, colours
     * and per-turn times. The local modes start at once through startGame(true); online waits for
     * sign-in, matchmaking and the waiting room. A mode outside the four returns without starting,
     * and any exception is only logged.
     */
    private void initGame() {
        try {
            final Intent intent = getIntent();
            this.gameModel.setGameMode(GameMode.fromId(intent.getIntExtra("game_mode", GameMode.SINGLE_PLAYER.getId())));
            this.gameModel.setBoardType(BoardType.TYPE_TWO);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            keepScreenOn();
            // The first option button behaves like the back key, so it goes through
            // onBackPressed's leave logic.
            this.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamePlayActivity.this.onBackPressed();
                }
            });
            // Online play hides the board until a room is ready, hides the second option and turns
            // the third option into a chat button.
            if (this.gameModel.getGameMode() == GameMode.ONLINE) {
                this.gameLayout.setVisibility(View.GONE);
                this.option2.setVisibility(View.GONE);
                this.option3.setImageDrawable(getResources().getDrawable(R.drawable.btn_chat));
                this.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayActivity.this.showChatPanel();
                    }
                });
                // The client is built here but only connected when the sign-in button is pressed
                // or when onStart sees a pending reconnect.
                this.googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
                this.signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is attempted unless the app id resource check passes.
                        // connectRequested lets onConnectionFailed start a sign-in resolution for
                        // this attempt.
                        if (AlertDialogs.checkResources(GamePlayActivity.this, new int[]{R.string.app_id})) {
                            GamePlayActivity.this.connectRequested = true;
                            DialogHelper.showProgressDialog(GamePlayActivity.this, "Connecting to server...", (GamePlayActivity.this.screenWidth * 5) / 6, GamePlayActivity.this.screenHeight / 3);
                            GamePlayActivity.this.googleApiClient.connect();
                        }
                    }
                });
                // Both players get 30000 ms per turn online. Player two's turn time also drives the
                // turn countdown.
                this.gameModel.setPlayerOneTurnTime(30000L);
                this.gameModel.setPlayerTwoTurnTime(30000L);
            } else {
                // Two players share the device; player one moves first in the opening round and
                // gets green.
                if (this.gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
                    this.option2.setVisibility(View.GONE);
                    this.option3.setVisibility(View.GONE);
                    Analytics.logEvent(this, "Multi Player");
                    this.gameModel.setPlayerName("player 1");
                    this.gameModel.setOpponentName("Player 2");
                    this.gameModel.setFirstTurn(Player.PLAYER_ONE);
                    this.gameModel.setGreenPlayer(Player.PLAYER_ONE);
                    setupCandyColors();
                    this.gameModel.setPlayerOneTurnTime(30000L);
                    this.gameModel.setPlayerTwoTurnTime(30000L);
                } else if (this.gameModel.getGameMode() == GameMode.BLUETOOTH) {
                    this.option2.setVisibility(View.GONE);
                    this.option3.setVisibility(View.GONE);
                    Analytics.logEvent(this, "Bluetooth");
                    // The intent's user_position decides who moves first, and the first mover gets
                    // green.
                    this.gameModel.setFirstTurn(Player.fromId(intent.getIntExtra("user_position", Player.PLAYER_ONE.getId())));
                    this.gameModel.setGreenPlayer(this.gameModel.getFirstTurn());
                    String stringExtra = intent.getStringExtra("player_two_name");
                    this.turnTimerText.setVisibility(View.GONE);
                    // Names longer than 7 characters keep only their first 6, so "Opponent1" shows
                    // as "Oppone".
                    if (stringExtra.length() > 7) {
                        stringExtra = stringExtra.substring(0, 6);
                    }
                    // The peer's device address is kept so that results saved to ScoreStore can
                    // name the opponent device.
                    this.gameModel.setOpponentAddress(AppState.bluetoothSocket.getRemoteDevice().getAddress());
                    this.gameModel.setOpponentName(stringExtra);
                    this.gameModel.setPlayerName("You");
                    setupCandyColors();
                    this.gameModel.setPlayerOneTurnTime(30000L);
                    this.gameModel.setPlayerTwoTurnTime(30000L);
                } else {
                    // Any other mode leaves here without calling startGame.
                    if (this.gameModel.getGameMode() != GameMode.SINGLE_PLAYER) {
                        return;
                    }
                    this.option2.setVisibility(View.VISIBLE);
                    // The second option opens the single-player career screen on top of this game.
                    this.option2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GamePlayActivity.this, SinglePlayerCareerActivity.class);
                            GamePlayActivity.this.startActivity(intent);
                        }
                    });
                    this.option3.setVisibility(View.GONE);
                    Analytics.logEvent(this, "Single Player");
                    this.gameModel.setFirstTurn(Player.fromId(intent.getIntExtra("first_turn", Player.PLAYER_ONE.getId())));
                    this.gameModel.setGreenPlayer(this.gameModel.getFirstTurn());
                    this.gameModel.setPlayerOneTurnTime(30000L);
                    // Player two's 1500 ms only sets the length of the computer's time bar in
                    // showPlayerTwoTurn.
                    this.gameModel.setPlayerTwoTurnTime(1500L);
                    // Difficulty comes from the stored "game_hardness" preference and falls back
                    // to MEDIUM; it sets the search depth and time limit.
                    this.gameModel.setDifficultyLevel(Difficulty.fromId(UserDataStore.getIntPreference(this, "user_data", "game_hardness", Difficulty.MEDIUM.getId())));
                    // These names feed the score labels, which then read "You Won : n" and
                    // "Computer Won : n".
                    this.gameModel.setOpponentName("Computer Won");
                    this.gameModel.setPlayerName("You Won");
                    setupCandyColors();
                }
                // All three local modes reach this call; online play starts later from
                // onActivityResult.
                startGame(true);
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Gives green to whoever is player one when getGreenPlayer is PLAYER_ONE, otherwise red. It
     * then rebuilds both reserve panels to match.
     */
    private void setupCandyColors() {
        PieceType first, second;

        if (gameModel.getGreenPlayer() == Player.PLAYER_ONE) {
            gameModel.setPlayer1(PieceType.CANDY_GREEN);
            gameModel.setPlayer2(PieceType.CANDY_RED);
            first = PieceType.CANDY_GREEN;
            second = PieceType.CANDY_RED;
        } else {
            gameModel.setPlayer1(PieceType.CANDY_RED);
            gameModel.setPlayer2(PieceType.CANDY_GREEN);
            first = PieceType.CANDY_RED;
            second = PieceType.CANDY_GREEN;
        }

        setupCandyContainers(first, second);
        // The indicators are made visible again here because online startGame hides them until the
        // toss settles the colours.
        playerOneTurnStatus.setVisibility(View.VISIBLE);
        playerOneProgress.setVisibility(View.VISIBLE);
        playerTwoTurnStatus.setVisibility(View.VISIBLE);
        playerTwoProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the banner into adView and prepares an interstitial. Closing the interstitial runs
     * leaveGame with pendingExit, so each path that shows it sets pendingExit just before.
     */
    private void loadFullScreenAd() {
        try {
            AppUtils.loadBannerAd(this, this.adView);
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_unit_id));
            AppUtils.loadInterstitialAd(this, this.interstitialAd);
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    GamePlayActivity.this.leaveGame(GamePlayActivity.this.pendingExit);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Called in single player when the round-start banner ends. If player one moves first, touch
     * is enabled. Otherwise the computer's bar starts, and after one second a random opening slot
     * is played.
     */
    private void prepareTurn() {
        if (this.gameModel.getFirstTurn() == Player.PLAYER_ONE) {
            showPlayerOneTurn();
            return;
        }
        showPlayerTwoTurn();
        // The wait runs on a plain thread, and the move is posted back to the main looper because
        // aiCallback leads into view changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The opening move is random, not from MinimaxPlayer. It goes through
                            // aiCallback so that aiBoard records it before it is animated.
                            GamePlayActivity.this.pendingMove = new Move(BoardUtils.randomSlot());
                            GamePlayActivity.this.aiCallback.onMoveChosen(GamePlayActivity.this.pendingMove);
                        }
                    });
                } catch (InterruptedException e) {
                    ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                }
            }
        }).start();
    }

    /**
     * Marks player one's bar as selected after cancelling player two's bar. In online mode it also
     * starts the bar shrinking over player one's turn time.
     */
    private void showPlayerOneTurn() {
        try {
            if (this.playerTwoProgressAnim != null) {
                this.playerTwoProgressAnim.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
        this.playerTwoProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_unselected));
        this.playerOneProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_selected));
        if (this.gameModel.getGameMode() == GameMode.ONLINE) {
            // The bar scales from full to zero width around its left edge, so it shrinks toward
            // the left over the turn length, for example 30000 ms online.
            this.playerOneProgressAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.playerOneProgressAnim.setDuration(this.gameModel.getPlayerOneTurnTime());
            this.playerOneProgress.startAnimation(this.playerOneProgressAnim);
        }
        // setCurrentTurn gates touch input. Only the player stored here may act.
        this.gameModel.setCurrentTurn(Player.PLAYER_ONE);
    }

    /**
     * Mirrors showPlayerOneTurn for player two. It hands touch input to PLAYER_TWO, which can act
     * on this device only in MULTI_PLAYER.
     */
    private void showPlayerTwoTurn() {
        try {
            if (this.playerOneProgressAnim != null) {
                // Any listener is detached before cancelling, so the cancelled animation triggers
                // no callback.
                this.playerOneProgressAnim.setAnimationListener(null);
                this.playerOneProgressAnim.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
        this.playerOneProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_unselected));
        this.playerTwoProgress.setImageDrawable(getResources().getDrawable(R.drawable.player_selected));
        // The computer's bar also runs, for player two's turn time, which is 1500 ms in single
        // player.
        if (this.gameModel.getGameMode() == GameMode.ONLINE || this.gameModel.getGameMode() == GameMode.SINGLE_PLAYER) {
            this.playerTwoProgressAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.playerTwoProgressAnim.setDuration(this.gameModel.getPlayerTwoTurnTime());
            this.playerTwoProgress.startAnimation(this.playerTwoProgressAnim);
        }
        this.gameModel.setCurrentTurn(Player.PLAYER_TWO);
    }

    /**
     * An even draw from 0 to 99 gives PLAYER_ONE; 50 of the 100 values are even, so both outcomes
     * are equally likely.
     */
    private Player tossFirstTurn() {
        return new SecureRandom().nextInt(100) % 2 == 0 ? Player.PLAYER_ONE : Player.PLAYER_TWO;
    }

    /**
     * Accepts a remote move only if from and to fit the cell list and the target is empty in both
     * lists. In addition, either from is -1 while player two still holds stones, or from holds a
     * player-two stone. Example: from -1 to 4 with no stones in hand returns false; from 2 to 5,
     * with cell 2 occupied in shadowPositions and cell 5 empty, returns true.
     */
    private boolean isValidOpponentMove(int from, int to) {
        int cellCount = gameModel.getShadowPositions().size();
        if (to < 0 || to >= cellCount || from < -1 || from >= cellCount) {
            return false;
        }
        if (gameModel.getBoardPositions().get(to).isOccupied()
                || gameModel.getShadowPositions().get(to).isOccupied()) {
            return false;
        }
        if (from == -1) {
            return gameModel.getPiecesInHandCountTwo() > 0;
        }
        return gameModel.getShadowPositions().get(from).isOccupied();
    }

    /**
     * Hides the countdown text and stops the timer. It runs for every sent online message unless
     * keepTimer is set, when the match result shows, and in online onDestroy.
     */
    private void cancelTurnTimer() {
        try {
            this.turnTimerText.setVisibility(View.INVISIBLE);
            if (this.turnTimer != null) {
                this.turnTimer.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Starts the turn countdown, which lasts player two's turn time and ticks each second. When it
     * finishes, the player leaves as if by exception.
     */
    private void startTurnTimer() {
        try {
            this.turnTimerText.setVisibility(View.VISIBLE);
            this.turnTimer = new CountDownTimer(this.gameModel.getPlayerTwoTurnTime(), 1000) {
                @Override
                public void onFinish() {
                    try {
                        // On expiry during an online round the room is left first, and matchId is
                        // cleared so that later leave paths do not leave it again.
                        if (GamePlayActivity.this.gameModel.isRoundInProgress() && GamePlayActivity.this.gameModel.getGameMode() == GameMode.ONLINE) {
                            Games.RealTimeMultiplayer.leave(GamePlayActivity.this.googleApiClient, GamePlayActivity.this, GamePlayActivity.this.matchId);
                            GamePlayActivity.this.matchId = null;
                        }
                        // If an interstitial is ready, it is shown and LEAVE_BY_EXCEPTION runs
                        // when it closes; otherwise the exit happens at once.
                        if (GamePlayActivity.this.interstitialAd.isLoaded()) {
                            GamePlayActivity.this.pendingExit = ExitReason.LEAVE_BY_EXCEPTION;
                            GamePlayActivity.this.interstitialAd.show();
                        } else {
                            GamePlayActivity.this.leaveGame(ExitReason.LEAVE_BY_EXCEPTION);
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        String str;
                        // Seconds are truncated: 25400 ms left shows "00:25 Left" and 7300 ms
                        // shows "00:07 Left", the added zero keeping two digits below ten seconds.
                        if (millisUntilFinished >= 10000) {
                            str = "00:" + (millisUntilFinished / 1000) + " Left";
                        } else {
                            str = "00:0" + (millisUntilFinished / 1000) + " Left";
                        }
                        GamePlayActivity.this.turnTimerText.setText(str);
                    } catch (Exception e) {
                        ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                    }
                }
            }.start();
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Empties the overlay, moves it down by a full screen height and hides it, undoing the
     * translation that showOverlay resets to 0.
     */
    private void hideHelpOverlay() {
        this.helpInnerLayout.removeAllViews();
        this.helpPanel.setTranslationY(this.screenHeight);
        this.helpPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Searches on a worker thread, then posts the result to the main looper. If endsWithCycle
     * accepts the chosen move, findAlternativeMove replaces it. The move is passed to appendMove
     * and applied after an 800 ms pause. A null move means the computer cannot move, so player one
     * takes the round with noMoveLeft set.
     */
    private void computeAiMove() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GamePlayActivity.this.computerPlayer.setMaxDepth(GamePlayActivity.this.gameModel.getDifficultyLevel().getSearchDepth());
                GamePlayActivity.this.computerPlayer.setTimeLimit(GamePlayActivity.this.gameModel.getDifficultyLevel().getTimeLimit());
                GamePlayActivity.this.pendingMove = GamePlayActivity.this.computerPlayer.findBestMove();
                if (GamePlayActivity.this.gameModel.endsWithCycle(GamePlayActivity.this.pendingMove)) {
                    GamePlayActivity.this.pendingMove = GamePlayActivity.this.computerPlayer.findAlternativeMove(GamePlayActivity.this.pendingMove);
                }
                GamePlayActivity.this.gameModel.appendMove(GamePlayActivity.this.pendingMove);
                try {
                    Thread.sleep(800);
                } catch (Exception e) {
                    ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (GamePlayActivity.this.pendingMove != null) {
                            GamePlayActivity.this.aiCallback.onMoveChosen(GamePlayActivity.this.pendingMove);
                        } else {
                            GamePlayActivity.this.endRound(Player.PLAYER_ONE, true, false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With 3 stones in hand nothing is hidden; at 0 the whole panel goes; otherwise slot count+1
     * is hidden. Example: after the first placement the count is 2 and slot 3 hides, after the
     * second slot 2 hides, and after the third the panel hides.
     */
    private void hidePlayerOneReserve() {
        if (this.gameModel.getPiecesInHandCountOne() != 3) {
            View view;
            if (this.gameModel.getPiecesInHandCountOne() == 0) {
                view = this.playerOneReserve;
            } else {
                view = this.gameModel.getViewMap().get(this.gameModel.getPiecesInHandCountOne() + 1);
            }
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule for player two's panel, using altViewMap.
     */
    private void hidePlayerTwoReserve() {
        if (this.gameModel.getPiecesInHandCountTwo() != 3) {
            View view;
            if (this.gameModel.getPiecesInHandCountTwo() == 0) {
                view = this.playerTwoReserve;
            } else {
                view = this.gameModel.getAltViewMap().get(this.gameModel.getPiecesInHandCountTwo() + 1);
            }
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted to boardLayout so heights are read after layout. Free height is the screen height
     * minus the board, the status row and one smart-banner height. Example: 1920 - 1080 - 300 -
     * 150 = 390 shows the ad, and also the top bar when 390 exceeds the bar's height; zero or less
     * hides both. The values 0 and 8 are View.VISIBLE and View.GONE.
     */
    private void updateAdVisibility() {
        this.boardLayout.post(new Runnable() {
            @Override
            public void run() {
                int freeHeight = (((AppUtils.getScreenHeight(GamePlayActivity.this) - GamePlayActivity.this.boardLayout.getHeight()) - GamePlayActivity.this.userStatusLayout.getHeight()) - AdSize.SMART_BANNER.getHeightInPixels(GamePlayActivity.this));
                if (freeHeight > 0) {
                    GamePlayActivity.this.adView.setVisibility(0);
                    GamePlayActivity.this.findViewById(R.id.rl_topbar).setVisibility(freeHeight > GamePlayActivity.this.findViewById(R.id.rl_topbar).getHeight() ? View.VISIBLE : View.GONE);
                } else {
                    GamePlayActivity.this.adView.setVisibility(8);
                    GamePlayActivity.this.findViewById(R.id.rl_topbar).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the end-of-match overlay for the current mode, plays a win or lose sound, and records
     * the result. Single player updates win and loss counts per board type and difficulty, online
     * play updates points, and Bluetooth saves a GameRecord to ScoreStore. Multi-player always
     * shows a thumbs-up with the winner's name. Closing the overlay leaves through the
     * interstitial when one is loaded.
     */
    private void showMatchResult(boolean noMoveLeft, boolean opponentLeft) {
        // The match is over, so no turn is being timed.
        cancelTurnTimer();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View overlayView = layoutInflater.inflate(
                R.layout.match_result_layout, null);
        TextView resultText = (TextView) overlayView.findViewById(R.id.result_text);
        TextView beatingScore = (TextView) overlayView.findViewById(R.id.beating_points);
        AppUtils.applyTextViewFont(resultText, this);
        TextView resultSubText = (TextView) overlayView.findViewById(R.id.result_sub_text);
        final ImageView statusView = (ImageView) overlayView.findViewById(R.id.iv_result_status);
        statusView.setVisibility(View.INVISIBLE);
        Button replayButton = (Button) overlayView.findViewById(R.id.play_again);
        replayButton.setText("PLAY AGAIN");
        AppUtils.applyTextViewFont(replayButton, this);
        AppUtils.applyTextViewFont(resultSubText, this);
        AppUtils.applyTextViewFont(beatingScore, this);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                BoardUtils.isBlocked(gameModel.getBoardPositions(), gameModel.getShadowPositions(), gameModel.getBoardType());
                hideHelpOverlay();
                AppUtils.playSoundEffect(GamePlayActivity.this, AppUtils.SoundEffect.PUT_STONE);
                // "Play again" restarts a local game in the mode just played, with the other side
                // moving first.
                if (gameModel.getGameMode() == GameMode.SINGLE_PLAYER || gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
                    // first_turn becomes the opponent of whoever opened the last round, so if
                    // player one opened it, the new game opens with player two.
                    final Intent intent = new Intent(GamePlayActivity.this, GamePlayActivity.class);
                    intent.putExtra("game_mode", gameModel.getGameMode().getId());
                    intent.putExtra("game_type", BoardType.TYPE_TWO.getId());
                    intent.putExtra("first_turn", gameModel.getFirstTurn().getOpponent().getId());
                    startActivity(intent);
                    finish();
                } else {
                    // Bluetooth and online replays go through the mode's own launch logic.
                    launchGameMode();
                }
            }
        });
        switch (gameModel.getGameMode()) {
            case SINGLE_PLAYER:
                if (gameModel.getWinner() == Player.PLAYER_ONE) {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    resultSubText.setText(noMoveLeft ? this.gameModel.getOpponentName() + " not have option to make move." : "Won by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    UserDataStore.setWinCount(this, gameModel.getBoardType(), gameModel.getDifficultyLevel(), UserDataStore.getWinCount(this, gameModel.getBoardType(), gameModel.getDifficultyLevel()) + 1);
                } else {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_LOSE);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
                    resultText.setText("You lost this game...");
                    if (noMoveLeft) {
                        resultSubText.setText("You not have option to make move.");
                        resultSubText.setTextColor(getResources().getColor(R.color.button_color));
                    } else {
                        resultSubText.setText("Lost by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    }
                    UserDataStore.setLoseCount(this, gameModel.getBoardType(), gameModel.getDifficultyLevel(), UserDataStore.getLoseCount(this, gameModel.getBoardType(), gameModel.getDifficultyLevel()) + 1);
                }
                break;
            case MULTI_PLAYER:
                AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                if (gameModel.getWinner() == Player.PLAYER_ONE) {
                    resultText.setText("Player One Won...");
                    resultSubText.setText(noMoveLeft ? "Player two not have option to make move." : "Won by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                } else {
                    resultText.setText("Player Two Won...");
                    resultSubText.setText(noMoveLeft ? "Player one not have option to make move." : "Won by " + gameModel.getScoreTwo() + " - " + gameModel.getScoreOne());
                }
                break;
            case ONLINE:
                beatingScore.setVisibility(View.VISIBLE);
                // The online bonus is 100 per round won. Example: winning 2-1 gives 200, so with
                // 500 stored points the screen shows 700, and addOnlinePoints receives 500 and
                // 200.
                long bonus = gameModel.getScoreOne() * 100;
                if (opponentLeft) {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    resultSubText.setText("Opponent left game");
                    long points = UserDataStore.getOnlinePoints(this);
                    beatingScore.setText("Points: " + (points + bonus));
                    UserDataStore.addOnlinePoints(googleApiClient, this, points, bonus);
                } else if (gameModel.getWinner() == Player.PLAYER_ONE) {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    resultSubText.setText("Won by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    long points = UserDataStore.getOnlinePoints(this);
                    beatingScore.setText("Points: " + (points + bonus));
                    UserDataStore.addOnlinePoints(googleApiClient, this, points, bonus);
                } else {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_LOSE);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
                    resultSubText.setTextColor(getResources().getColor(R.color.button_color));
                    resultText.setText("You lost this game...");
                    resultSubText.setText("Lost by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    beatingScore.setText("Points Left: " + UserDataStore.getOnlinePoints(this));
                }
                // syncOnlinePoints runs for every online outcome, including a loss where nothing
                // was added.
                UserDataStore.syncOnlinePoints(googleApiClient, this);
                break;
            case BLUETOOTH:
                // In the saved record, result 1 marks a win and 2 a loss, the same code leaveGame
                // writes for "You left game".
                GameRecord record = new GameRecord();
                record.setOpponentName(gameModel.getOpponentName());
                record.setOpponentMacAddress(gameModel.getOpponentAddress());
                if (opponentLeft) {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    record.setGameResult(1);
                    record.setGameResultString("Opponent left game");
                    resultSubText.setText("Opponent left game");
                } else if (gameModel.getWinner() == Player.PLAYER_ONE) {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_WIN);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
                    resultText.setText("Congratulations you won...");
                    record.setGameResult(1);
                    record.setGameResultString("Won by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    resultSubText.setText("Won by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                } else {
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.GAME_LOSE);
                    statusView.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
                    resultText.setText("You lost this game...");
                    record.setGameResult(2);
                    resultSubText.setTextColor(getResources().getColor(R.color.button_color));
                    resultSubText.setText("Lost by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                    record.setGameResultString("Lost by " + gameModel.getScoreOne() + " - " + gameModel.getScoreTwo());
                }
                ScoreStore.saveScore(record);
                break;
            default:
                break;
        }
        // The overlay takes three quarters of the screen height and five sixths of its width, and
        // the status icon scales in after 200 ms.
        showOverlay(overlayView, this.screenHeight * 3 / 4, this.screenWidth * 5 / 6);
        statusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.animateScale(statusView, 0, 1, 0, 1, 500, null);
            }
        }, 200);
        ImageView closeButton = (ImageView) overlayView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamePlayActivity.this.hideHelpOverlay();
                if (GamePlayActivity.this.interstitialAd.isLoaded()) {
                    GamePlayActivity.this.pendingExit = ExitReason.LEAVE_GAME;
                    GamePlayActivity.this.interstitialAd.show();
                } else {
                    GamePlayActivity.this.leaveGame(ExitReason.LEAVE_GAME);
                }
            }
        });
    }

    /**
     * Shows which side took the round. After a 200 ms pause the icon scales in over 700 ms, the
     * overlay fades over 1200 ms, and the next round starts. Only single player, online and
     * Bluetooth can show a lost round; multi-player shows a thumbs-up with the winner named.
     */
    private void showRoundResult(boolean noMoveLeft) {
        final View roundOverView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.round_result_layout, null);
        TextView messageText = (TextView) roundOverView.findViewById(R.id.tv_round);
        final ImageView statusView = (ImageView) roundOverView.findViewById(R.id.iv_round_result);
        String result;
        if (gameModel.getRoundWinner() == Player.PLAYER_ONE || gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
            statusView.setImageDrawable(getResources().getDrawable(R.drawable.thumbs_up));
            AppUtils.playSoundEffect(this, AppUtils.SoundEffect.ROUND_WIN);
            result = "You won this round.";
            if (gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
                if (gameModel.getRoundWinner() == Player.PLAYER_ONE) {
                    result = "Player One won this round.";
                } else {
                    result = "Player Two won this round.";
                }
            }
        } else {
            statusView.setImageDrawable(getResources().getDrawable(R.drawable.broken_heart));
            AppUtils.playSoundEffect(this, AppUtils.SoundEffect.ROUND_LOSE);
            result = "You lost this round.";
        }
        messageText.setText(result);
        statusView.setVisibility(View.INVISIBLE);
        AppUtils.applyBoldFont(messageText, this);
        showOverlay(roundOverView, screenHeight / 3, screenWidth / 2);

        messageText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.animateScale(statusView, 0, 1, 0, 1, 700, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AppUtils.fadeOut(roundOverView, 1200, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideHelpOverlay();
                                // The first mover alternates each round, and colours are
                                // reassigned because setupCandyColors reads getGreenPlayer.
                                gameModel.setFirstTurn(gameModel.getFirstTurn().getOpponent());
                                setupCandyColors();
                                startGame(false);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 200);
    }

    /**
     * Shows "Round" and the number in a square overlay one third of the screen width wide, then
     * runs the same scale-and-fade chain. When it ends, only single player takes a turn action,
     * through prepareTurn; the other modes have already set the turn in startGame or in the toss.
     */
    private void showRoundStart(int roundNumber) {
        final View roundOverView = ((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.round_start_layout, null);
        final TextView messageText = (TextView) roundOverView.findViewById(R.id.tv_round);
        messageText.setText("Round\n" + roundNumber);
        messageText.setVisibility(View.INVISIBLE);
        AppUtils.playSoundEffect(this,
                AppUtils.SoundEffect.ROUND_START);
        AppUtils.applyBoldFont(messageText, this);
        showOverlay(roundOverView, screenWidth / 3, screenWidth / 3);
        messageText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.animateScale(messageText, 0, 1, 0, 1, 700, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AppUtils.fadeOut(roundOverView, 1200, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideHelpOverlay();
                                if (gameModel.getGameMode() == GameMode.SINGLE_PLAYER) {
                                    prepareTurn();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 200);
    }

    /**
     * Replaces both reserve panels with newly inflated ones in the current colours and rebuilds
     * the slot maps. Keys 1 to 3 point at slots p1 to p3; placeStone and the hide methods look
     * them up as stones in hand plus one. Earlier panels are removed first, so repeated calls
     * between rounds do not stack panels.
     */
    private void setupCandyContainers(PieceType playerOneType, PieceType playerTwoType) {
        if (playerOneReserve != null) {
            player1CandyLayout.removeView(playerOneReserve);
        }
        if (playerTwoReserve != null) {
            player2CandyLayout.removeView(playerTwoReserve);
        }
        View greenPanel = getLayoutInflater().inflate(R.layout.green_candy_container, null, false);
        View redPanel = getLayoutInflater().inflate(R.layout.red_candy_container, null, false);
        // When player one is red, the two inflated panels swap roles and playerOneReserve
        // holds the red panel.
        if (playerOneType == PieceType.CANDY_RED) {
            playerOneReserve = redPanel;
            playerTwoReserve = greenPanel;
        } else {
            playerOneReserve = greenPanel;
            playerTwoReserve = redPanel;
        }
        // The containers are looked up again on every call. On the first call the panels are still
        // null, so the removals above are skipped.
        player1CandyLayout = (LinearLayout) findViewById(R.id.ll_player1);
        player2CandyLayout = (LinearLayout) findViewById(R.id.ll_player2);

        Map<Integer, View> viewMap = new HashMap<>();
        Map<Integer, View> altViewMap = new HashMap<>();

        altViewMap.put(1, playerTwoReserve.findViewById(R.id.p1));
        viewMap.put(1, playerOneReserve.findViewById(R.id.p1));

        altViewMap.put(2, playerTwoReserve.findViewById(R.id.p2));
        viewMap.put(2, playerOneReserve.findViewById(R.id.p2));

        altViewMap.put(3, playerTwoReserve.findViewById(R.id.p3));
        viewMap.put(3, playerOneReserve.findViewById(R.id.p3));

        gameModel.setViewMap(viewMap);
        gameModel.setAltViewMap(altViewMap);
        player1CandyLayout.addView(playerOneReserve);
        player2CandyLayout.addView(playerTwoReserve);
    }

    /**
     * Asks for exactly one automatched opponent with no exclusive bit mask on variant 1. Room
     * progress comes back through onRoomCreated and the status listener methods.
     */
    void startRealTimeMatch() {
        try {
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0L);
            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
            roomConfigBuilder.setMessageReceivedListener(this);
            roomConfigBuilder.setVariant(1);
            roomConfigBuilder.setRoomStatusUpdateListener(this);
            roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            DialogHelper.showProgressDialog(this, "Finding Perfect Match...", (this.screenWidth * 5) / 6, this.screenHeight / 3);
            Games.RealTimeMultiplayer.create(this.googleApiClient, roomConfigBuilder.build());
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * A suspended connection is reconnected at once; failures are only logged.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        try {
            this.googleApiClient.connect();
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * On success the waiting room takes over; any other status shows the generic problem dialog.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            showConnectionProblem();
            return;
        }
        showWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    }

    /**
     * Stores the signed-in display name and saves a new profile when the player id differs from
     * the stored token. It then registers for invitations, hides sign-in and starts matchmaking.
     * Nothing happens when no current player is returned.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            com.google.android.gms.games.Player currentPlayer = Games.Players.getCurrentPlayer(googleApiClient);
            if (currentPlayer != null) {
                gameModel.setPlayerName(currentPlayer.getDisplayName());
                if (currentPlayer.getPlayerId() != null) {
                    if (!currentPlayer.getPlayerId().equals(UserDataStore.getGooglePlusToken(this))) {
                        LabelSet profile = new LabelSet();
                        profile.playerId = currentPlayer.getPlayerId();
                        profile.imageUrl = currentPlayer.getIconImageUrl();
                        profile.userName = currentPlayer.getDisplayName();
                        UserDataStore.saveUserProfile(this, profile);
                    }
                }
                Games.Invitations.registerInvitationListener(this.googleApiClient, this);
                this.signInButton.setVisibility(View.GONE);
                DialogHelper.dismissDialog();
                startRealTimeMatch();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Encodes the message as JSON and sends it reliably to each joined peer. A failed delivery
     * resends the whole message to all joined peers with retryCount plus one, and resending stops
     * once retryCount reaches 4, so a failing chain makes at most five attempts. Unless keepTimer
     * is set, the turn countdown stops first, because sending a move ends this device's turn.
     */
    void sendGameMessage(final GameMessage message, final boolean keepTimer, final int retryCount) {
        if (!keepTimer) {
            try {
                cancelTurnTimer();
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
        }
        try {
            byte[] bytes = new Gson().toJson(message).getBytes();
            for (Participant participant : participants) {
                // Skips this device and any participant who has not joined.
                if (participant.getParticipantId().equals(myParticipantId) || participant.getStatus() != Participant.STATUS_JOINED) {
                    continue;
                }
                Games.RealTimeMultiplayer.sendReliableMessage(googleApiClient, new RealTimeMultiplayer.ReliableMessageSentCallback() {
                    @Override
                    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId) {
                        // Resend on failure, at most a few times
                        if (statusCode != GamesStatusCodes.STATUS_OK && retryCount < 4) {
                            GamePlayActivity.this.sendGameMessage(message, keepTimer, retryCount + 1);
                        }
                    }
                }, bytes, matchId, participant.getParticipantId());
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * BACK_PRESSED only shows a confirmation overlay and returns; MATCH_NOT_FOUND,
     * LEAVE_BY_EXCEPTION and LEAVE_GAME end in finish, with LEAVE_GAME finishing straight away.
     * The screen-on flag is dropped in every case.
     */
    void leaveGame(final ExitReason exitReason) {
        try {
            keepScreenOff();
            switch (exitReason) {
                case BACK_PRESSED:
                    try {
                        hideHelpOverlay();
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                                LAYOUT_INFLATER_SERVICE);
                        View overlayView = layoutInflater.inflate(
                                R.layout.alert_dialog_with_redirect_layout, null);
                        TextView textView = (TextView) overlayView.findViewById(R.id.message);
                        AppUtils.applyTextViewFont(textView, this);
                        Button okButton = (Button) overlayView.findViewById(R.id.button_ok);
                        AppUtils.applyTextViewFont(okButton, this);
                        ImageView closeButton = (ImageView) overlayView.findViewById(R.id.button_close);
                        textView.setText("Do you wants to leave game. Press finish to leave game");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideHelpOverlay();
                                try {
                                    AppUtils.playSoundEffect(GamePlayActivity.this, AppUtils.SoundEffect.PUT_STONE);
                                    // Cleanup that involves the opponent runs only mid-round.
                                    // Online play leaves the room. Bluetooth sends a hidden
                                    // MOVE_CALL, which the peer's exchange treats as a departure,
                                    // saves a loss for this side, and closes the shared socket.
                                    if (gameModel.isRoundInProgress()) {
                                        if (gameModel.getGameMode() == GameMode.ONLINE) {
                                            Games.RealTimeMultiplayer.leave(googleApiClient, GamePlayActivity.this, matchId);
                                            matchId = null;
                                        } else if (gameModel.getGameMode() == GameMode.BLUETOOTH) {
                                            try {
                                                if (!gameModel.isGameOver()) {
                                                    new BluetoothExchangeTask(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.MOVE_CALL.getId()).setHidden(true).build()).executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                                                    GameRecord record = new GameRecord();
                                                    record.setOpponentName(gameModel.getOpponentName());
                                                    record.setOpponentMacAddress(gameModel.getOpponentAddress());
                                                    record.setGameResult(2);
                                                    record.setGameResultString("You left game");
                                                    ScoreStore.saveScore(record);
                                                }
                                            } catch (Exception e) {
                                                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                                            }
                                            try {
                                                if (AppState.bluetoothSocket != null) {
                                                    AppState.bluetoothSocket.close();
                                                }
                                            } catch (Exception e2) {
                                                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e2);
                                            }
                                        }
                                    }
                                    // pendingExit is set to LEAVE_GAME so that the ad's close
                                    // handler finishes the activity.
                                    if (interstitialAd.isLoaded()) {
                                        pendingExit = ExitReason.LEAVE_GAME;
                                        interstitialAd.show();
                                    } else {
                                        finish();
                                    }
                                } catch (Exception e3) {
                                    ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e3);
                                }
                            }
                        });
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GamePlayActivity.this.hideHelpOverlay();
                            }
                        });
                        showOverlay(overlayView, (this.screenHeight * 2) / 3, (this.screenWidth * 4) / 5);
                        return;
                    } catch (Exception e3) {
                        ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e3);
                        return;
                    }
                // Leaves the room if one was joined and clears matchId before finishing.
                case MATCH_NOT_FOUND:
                    if (this.matchId != null) {
                        Games.RealTimeMultiplayer.leave(this.googleApiClient, this, this.matchId);
                        this.matchId = null;
                    }
                    break;
                // Online play leaves the room and disconnects the client when a room is held; a
                // Bluetooth game mid-round tells the peer with a hidden message. The activity then
                // finishes in every branch.
                case LEAVE_BY_EXCEPTION:
                    if (this.gameModel.getGameMode() == GameMode.ONLINE) {
                        if (this.matchId != null) {
                            Games.RealTimeMultiplayer.leave(this.googleApiClient, this, this.matchId);
                            this.matchId = null;
                            if (this.googleApiClient != null && this.googleApiClient.isConnected()) {
                                this.googleApiClient.disconnect();
                                break;
                            }
                        }
                    } else if (this.gameModel.getGameMode() == GameMode.BLUETOOTH && this.gameModel.isRoundInProgress()) {
                        new BluetoothExchangeTask(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.MOVE_CALL.getId()).setHidden(true).build()).executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                        break;
                    }
                    break;
                case LEAVE_GAME:
                    break;
                default:
                    return;
            }
            finish();
        } catch (Exception e3) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e3);
        }
    }

    /**
     * Applies one game step on the main thread. The caller first sets the target cell and, for
     * slides, the source cell in gameModel. The step updates the cell lists and views, relays
     * player one's moves online or over Bluetooth, and checks for a mill or a blocked opponent
     * before passing the turn. Most branches return. Only the player-one steps outside single
     * player break out to showPlayerTwoTurn at the end.
     */
    public void applyGameState(GameStep step, boolean playSound) {
        try {
            drawCanvas = new Canvas();
            switch (step) {
                case INITIAL_SETUP: {
                    // Full reset: the board view and all stones leave boardLayout, positions go to
                    // -1, and each side gets 3 stones in hand.
                    boardLayout.removeAllViews();
                    signInButton.setVisibility(View.GONE);
                    gameLayout.setVisibility(View.VISIBLE);
                    gameModel.setTargetPosition(-1);
                    gameModel.setSourcePosition(-1);
                    gameModel.setPiecesInHandCountOne(3);
                    gameModel.setPiecesInHandCountTwo(3);
                    // Example for a 1080-pixel-wide screen: line thickness 24 and cell size 135,
                    // though BoardView.onDraw later overwrites both.
                    gameModel.setLineThickness(screenWidth / 45);
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.candy_green)).getBitmap();
                    // The stone size is the candy bitmap height; it centres stones on cells.
                    gameModel.setStoneSize(bitmap.getHeight());
                    gameModel.setCellSize(screenWidth / 8);
                    // Both lists are built and laid out the same way, so a cell index names the
                    // same spot for both players. boardPositions tracks player one and
                    // shadowPositions tracks player two.
                    gameModel.setBoardPositions(BoardUtils.createCells(gameModel.getBoardType()));
                    AppUtils.layoutBoard(screenWidth, gameModel.getBoardPositions(), gameModel.getStoneSize());
                    gameModel.setShadowPositions(BoardUtils.createCells(gameModel.getBoardType()));
                    AppUtils.layoutBoard(screenWidth, gameModel.getShadowPositions(), gameModel.getStoneSize());
                    boardView = new BoardView();
                    boardView.draw(drawCanvas);
                    // The board view fills the width, and its height is screenWidth plus 10
                    // pixels.
                    boardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth + 10));
                    boardLayout.addView(boardView);
                    if (gameModel.getGameMode() == GameMode.ONLINE) {
                        turnTimerText.setVisibility(View.INVISIBLE);
                    }
                    return;
                }
                case PUT_PLAYER_ONE_STONE:
                    // A target of -1 means no cell was chosen, and the step does nothing.
                    if (gameModel.getTargetPosition() > -1) {
                        AppUtils.playSoundEffect(this, AppUtils.SoundEffect.PUT_STONE);
                        // The count drops before placeStone runs because placeStone finds the
                        // emptied reserve slot at count plus one.
                        gameModel.setPiecesInHandCountOne(gameModel.getPiecesInHandCountOne() - 1);
                        placeStone(1, gameModel.getTargetPosition(), gameModel.getPlayer1(), true);
                        if (gameModel.getGameMode() == GameMode.ONLINE) {
                            // The move leaves this device before the win checks, so the peer also
                            // receives the final stone.
                            sendGameMessage(buildMoveMessage(), false, 0);
                        } else if (gameModel.getGameMode() == GameMode.BLUETOOTH) {
                            new BluetoothExchangeTask(buildMoveMessage()).executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                        }
                        if (BoardUtils.hasMill(gameModel.getTargetPosition(), gameModel.getBoardPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_ONE, false, false);
                            gameModel.setRoundWinner(Player.PLAYER_ONE);
                            return;
                        }
                        // Player two is only checked for a block once all its stones are on the
                        // board; if blocked, player one wins with noMoveLeft.
                        if (gameModel.getPiecesInHandCountTwo() == 0 && BoardUtils.isBlocked(gameModel.getShadowPositions(), gameModel.getBoardPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_ONE, true, false);
                            return;
                        }
                        // In single player the placement is echoed into aiBoard through
                        // aiCallback, where it is not animated, and then the search for the reply
                        // starts.
                        if (gameModel.getGameMode() == GameMode.SINGLE_PLAYER) {
                            showPlayerTwoTurn();
                            aiCallback.onMoveChosen(new Move(gameModel.getTargetPosition()));
                            computeAiMove();
                            return;
                        }
                        // Multi-player, online and Bluetooth pass the turn at the end of the
                        // switch.
                        break;
                    }
                    return;
                case PUT_PLAYER_TWO_STONE:
                    if (gameModel.getTargetPosition() > -1) {
                        AppUtils.playSoundEffect(this, AppUtils.SoundEffect.PUT_STONE);
                        gameModel.setPiecesInHandCountTwo(gameModel.getPiecesInHandCountTwo() - 1);
                        placeStone(2, gameModel.getTargetPosition(), gameModel.getPlayer2(), true);
                        if (BoardUtils.hasMill(gameModel.getTargetPosition(), gameModel.getShadowPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_TWO, false, false);
                            return;
                        }
                        // The move hint takes over the turn change
                        if (showMoveHint && gameModel.getPiecesInHandCountOne() == 0) {
                            return;
                        }
                        // Player one is only checked for a block once all its stones are placed;
                        // if blocked, player two takes the round.
                        if (gameModel.getPiecesInHandCountOne() == 0 && BoardUtils.isBlocked(gameModel.getBoardPositions(), gameModel.getShadowPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_TWO, true, false);
                            return;
                        }
                        showPlayerOneTurn();
                        return;
                    }
                    return;
                case MOVE_PLAYER_ONE_STONE:
                    // A slide needs both a source (getSourcePosition) and a target.
                    if (gameModel.getTargetPosition() > -1 && gameModel.getSourcePosition() > -1) {
                        AppUtils.playSoundEffect(this, AppUtils.SoundEffect.MOVE_STONE);
                        // The source cell is emptied and its view removed. The same Cell is
                        // written back, and placeStone then puts a new view on the target without
                        // a flight.
                        Cell cell = gameModel.getBoardPositions().get(gameModel.getSourcePosition());
                        cell.setOccupied(false);
                        cell.getView().setVisibility(View.GONE);
                        boardLayout.removeView(cell.getView());
                        gameModel.putBoardPosition(gameModel.getSourcePosition(), cell);
                        placeStone(1, gameModel.getTargetPosition(), gameModel.getPlayer1(), false);
                        if (gameModel.getGameMode() == GameMode.ONLINE) {
                            sendGameMessage(buildMoveMessage(), false, 0);
                        } else if (gameModel.getGameMode() == GameMode.BLUETOOTH) {
                            new BluetoothExchangeTask(buildMoveMessage()).executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                        }
                        if (BoardUtils.hasMill(gameModel.getTargetPosition(), gameModel.getBoardPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_ONE, false, false);
                            return;
                        }
                        // The block check after a slide does not look at stones in hand.
                        if (BoardUtils.isBlocked(gameModel.getShadowPositions(), gameModel.getBoardPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_ONE, true, false);
                            return;
                        }
                        if (gameModel.getGameMode() == GameMode.SINGLE_PLAYER) {
                            showPlayerTwoTurn();
                            // Both source and target go into aiBoard, so its model matches the
                            // screen before the search starts.
                            aiCallback.onMoveChosen(new Move(gameModel.getSourcePosition(), gameModel.getTargetPosition()));
                            computeAiMove();
                            return;
                        }
                        break;
                    }
                    return;
                case MOVE_PLAYER_TWO_STONE:
                    if (gameModel.getTargetPosition() > -1 && gameModel.getSourcePosition() > -1) {
                        // MoveAnimationTask passes false here because its preview already played
                        // the slide sound.
                        if (playSound) {
                            AppUtils.playSoundEffect(this, AppUtils.SoundEffect.MOVE_STONE);
                        }
                        Cell cell = gameModel.getShadowPositions().get(gameModel.getSourcePosition());
                        cell.setOccupied(false);
                        cell.getView().setVisibility(View.GONE);
                        boardLayout.removeView(cell.getView());
                        gameModel.putShadowPosition(gameModel.getSourcePosition(), cell);
                        placeStone(2, gameModel.getTargetPosition(), gameModel.getPlayer2(), false);
                        if (BoardUtils.hasMill(gameModel.getTargetPosition(), gameModel.getShadowPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_TWO, false, false);
                            return;
                        }
                        if (BoardUtils.isBlocked(gameModel.getBoardPositions(), gameModel.getShadowPositions(), gameModel.getBoardType())) {
                            endRound(Player.PLAYER_TWO, true, false);
                            return;
                        }
                        showPlayerOneTurn();
                        return;
                    }
                    return;
                // Entry point for every opponent move. A source of -1 is a placement and is
                // applied at once. Any other source first runs MoveAnimationTask between the two
                // cells' shadow coordinates, and that task then applies MOVE_PLAYER_TWO_STONE.
                case ANIMATE_PLAYER_TWO_MOVE:
                    if (gameModel.getTargetPosition() != -1) {
                        if (gameModel.getSourcePosition() == -1) {
                            applyGameState(GameStep.PUT_PLAYER_TWO_STONE, true);
                            return;
                        }
                        new MoveAnimationTask(gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getPosX(),
                                gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getPosY(),
                                gameModel.getShadowPositions().get(gameModel.getTargetPosition()).getPosX(),
                                gameModel.getShadowPositions().get(gameModel.getTargetPosition()).getPosY())
                                .executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                    }
                    return;
                default:
                    return;
            }
            // showPlayerTwoTurn also hands touch input to player two, which only takes effect in
            // MULTI_PLAYER.
            showPlayerTwoTurn();
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    /**
     * While a resolution is showing, further failures are ignored. A resolution is tried only on
     * the first failure or right after the user pressed sign-in. Both flags are then cleared, so
     * later failures wait for the next press.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            if (this.signInInProgress) {
                return;
            }
            if (this.connectRequested || this.firstSignInAttempt) {
                this.firstSignInAttempt = false;
                this.connectRequested = false;
                this.signInInProgress = AlertDialogs.resolveSignInError(this, this.googleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error));
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        this.pendingInvitationId = invitation.getInvitationId();
    }

    /**
     * Decodes a JSON GameMessage and dispatches on it. A hidden message means the peer left, and
     * player one takes the round and the match. FIRST_CALL exchanges names and runs the toss on
     * one side, and TOSS_RESULT carries the toss to the other side. MOVE_CALL replays a validated
     * move, and CHAT_MESSAGE shows the chat.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        byte[] data = realTimeMessage.getMessageData();
        // Bytes are decoded with the platform's default charset, and an empty payload is dropped.
        String json = new String(data);
        if (!json.equals("")) {
            GameMessage message = new Gson().fromJson(json, GameMessage.class);
            if (message.isHidden()) {
                endRound(Player.PLAYER_ONE, false, true);
            } else {
                if (message.getType() == GameMessage.MessageType.FIRST_CALL) {
                    DialogHelper.dismissDialog();
                    String opponentName;
                    // A missing name falls back to "Player 2", and names over 7 characters keep
                    // their first 6.
                    if (message.getData() == null) {
                        opponentName = "Player 2";
                    } else {
                        opponentName = message.getData();
                    }
                    String shortName = opponentName.length() > 7 ? opponentName.substring(0, 6) : opponentName;
                    gameModel.setOpponentName(shortName);
                    gameModel.setPlayerName("You");
                    setScoreText(playerOneName, gameModel.getPlayerName() + " : ", gameModel.getScoreOne());
                    setScoreText(playerTwoName, gameModel.getOpponentName() + " : ", gameModel.getScoreTwo());
                    // Only one side performs the toss
                    if (UserDataStore.getGooglePlusToken(this).compareTo(message.getSender()) < 0) {
                        // The side whose stored token sorts first waits here for the peer's
                        // TOSS_RESULT and skips the round counter below.
                        return;
                    }
                    // The toss winner moves first and plays green. Its TOSS_RESULT carries
                    // PLAYER_TWO's id, which tells the peer it moves second. The countdown starts
                    // only on the side whose turn it is.
                    if (tossFirstTurn() == Player.PLAYER_ONE) {
                        gameModel.setFirstTurn(Player.PLAYER_ONE);
                        gameModel.setGreenPlayer(gameModel.getFirstTurn());
                        setupCandyColors();
                        showPlayerOneTurn();
                        sendGameMessage(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.TOSS_RESULT.getId()).setPriorityValue(Player.PLAYER_TWO.getId()).build(), false, 0);
                        gameModel.setRoundInProgress(true);
                        startTurnTimer();
                        showPickHelper(2);
                    } else {
                        gameModel.setFirstTurn(Player.PLAYER_TWO);
                        gameModel.setGreenPlayer(gameModel.getFirstTurn());
                        setupCandyColors();
                        showPlayerTwoTurn();
                        sendGameMessage(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.TOSS_RESULT.getId()).setPriorityValue(Player.PLAYER_ONE.getId()).build(), false, 0);
                        gameModel.setRoundInProgress(true);
                        showPickHelper(3);
                    }
                } else {
                    if (message.getType() == GameMessage.MessageType.MOVE_CALL) {
                        // count carries the source cell, -1 for a placement, and index carries the
                        // target, as buildMoveMessage writes them; an invalid pair is dropped
                        // without reply.
                        if (!isValidOpponentMove(message.getCount(), message.getIndex())) {
                            return;
                        }
                        gameModel.setTargetPosition(message.getIndex());
                        gameModel.setSourcePosition(message.getCount());
                        applyGameState(GameStep.ANIMATE_PLAYER_TWO_MOVE, true);
                        // Receiving a move makes it this device's turn, so the countdown restarts.
                        startTurnTimer();
                        return;
                    }
                    if (message.getType() == GameMessage.MessageType.CHAT_MESSAGE) {
                        // Only the last two chat lines are kept: the newest pushes the previous
                        // one down and the oldest is dropped.
                        gameModel.setPreviousChat(gameModel.getLastChat());
                        gameModel.setLastChat(new Pair<Player, String>(Player.PLAYER_TWO, message.getTitle()));
                        showChatPanel();
                        return;
                    }
                    if (message.getType() != GameMessage.MessageType.TOSS_RESULT) {
                        return;
                    }
                    // A priority equal to PLAYER_ONE's id means this device moves first and starts
                    // the countdown.
                    if (message.getPriority() == Player.PLAYER_ONE.getId()) {
                        gameModel.setFirstTurn(Player.PLAYER_ONE);
                        gameModel.setGreenPlayer(gameModel.getFirstTurn());
                        setupCandyColors();
                        showPlayerOneTurn();
                        startTurnTimer();
                        gameModel.setRoundInProgress(true);
                        showPickHelper(2);
                    } else {
                        gameModel.setFirstTurn(Player.PLAYER_TWO);
                        gameModel.setGreenPlayer(gameModel.getFirstTurn());
                        setupCandyColors();
                        showPlayerTwoTurn();
                        gameModel.setRoundInProgress(true);
                        showPickHelper(3);
                    }
                    DialogHelper.dismissDialog();
                }
                // Each side reaches this once at the start of online play, after tossing on one
                // side and after TOSS_RESULT on the other, so both count the same round.
                gameModel.setRoundNumber(gameModel.getRoundNumber() + 1);
                showRoundStart(gameModel.getRoundNumber());
            }
        }
    }

    /**
     * The result comes back to onActivityResult under RC_WAITING_ROOM.
     */
    void showWaitingRoom(Room room) {
        try {
            startActivityForResult(Games.RealTimeMultiplayer.getWaitingRoomIntent(googleApiClient, room, Integer.MAX_VALUE), RC_WAITING_ROOM);
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        onRoomUpdated(room);
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        if (invitationId.equals(this.pendingInvitationId)) {
            this.pendingInvitationId = null;
        }
    }

    /**
     * Resets the board and starts a round. firstStart is true once per activity: from initGame for
     * the local modes and after the waiting room online. showRoundResult passes false between
     * rounds. Each branch raises the round number before showRoundStart, except the first online
     * start, where onRealTimeMessageReceived raises it after the toss.
     */
    void startGame(boolean firstStart) {
        try {
            this.gameModel.setGameOver(false);
            applyGameState(GameStep.INITIAL_SETUP, true);
            if (this.gameModel.getGameMode() == GameMode.ONLINE) {
                if (firstStart) {
                    // Before the toss the first mover is unknown, so the turn indicators stay
                    // hidden and a progress dialog waits for the peer's FIRST_CALL.
                    if (this.gameModel.getFirstTurn() == null) {
                        this.playerOneTurnStatus.setVisibility(View.INVISIBLE);
                        this.playerOneProgress.setVisibility(View.INVISIBLE);
                        this.playerTwoTurnStatus.setVisibility(View.INVISIBLE);
                        this.playerTwoProgress.setVisibility(View.INVISIBLE);
                        DialogHelper.showProgressDialog(this, "Getting opponent information", (this.screenWidth * 5) / 6, this.screenHeight / 3);
                    }
                    // The sender token decides which side tosses, data carries the user name the
                    // peer shows, and text carries this device's participant id.
                    sendGameMessage(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.FIRST_CALL.getId()).setSender(UserDataStore.getGooglePlusToken(this)).setData(UserDataStore.getUserName(this)).setText(this.myParticipantId).setExtra("11").build(), false, 0);
                    Analytics.logCategoryEvent(this, "OnlineModeGameStarted", "OnlineModeGameStarted", "OnlineModeGameStarted");
                } else {
                    this.gameModel.setGameOver(false);
                    this.gameModel.setRoundNumber(this.gameModel.getRoundNumber() + 1);
                    this.gameModel.setRoundInProgress(true);
                    showRoundStart(this.gameModel.getRoundNumber());
                    if (this.gameModel.getFirstTurn() == Player.PLAYER_ONE) {
                        showPlayerOneTurn();
                    } else {
                        showPlayerTwoTurn();
                    }
                    setScoreText(this.playerOneName, this.gameModel.getPlayerName() + " : ", this.gameModel.getScoreOne());
                    setScoreText(this.playerTwoName, this.gameModel.getOpponentName() + " : ", this.gameModel.getScoreTwo());
                }
            } else if (this.gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
                if (this.gameModel.getFirstTurn() == Player.PLAYER_ONE) {
                    showPlayerOneTurn();
                } else {
                    showPlayerTwoTurn();
                }
                this.gameModel.setRoundInProgress(true);
                this.gameModel.setGameOver(false);
                setScoreText(this.playerOneName, this.gameModel.getPlayerName() + " : ", this.gameModel.getScoreOne());
                setScoreText(this.playerTwoName, this.gameModel.getOpponentName() + " : ", this.gameModel.getScoreTwo());
                this.gameModel.setRoundNumber(this.gameModel.getRoundNumber() + 1);
                showRoundStart(this.gameModel.getRoundNumber());
            } else if (this.gameModel.getGameMode() == GameMode.BLUETOOTH) {
                this.gameModel.setRoundInProgress(true);
                setScoreText(this.playerOneName, this.gameModel.getPlayerName() + " : ", this.gameModel.getScoreOne());
                setScoreText(this.playerTwoName, this.gameModel.getOpponentName() + " : ", this.gameModel.getScoreTwo());
                if (this.gameModel.getFirstTurn() == Player.PLAYER_ONE) {
                    showPlayerOneTurn();
                } else {
                    showPlayerTwoTurn();
                    // When the peer opens the round, an exchange with nothing to send only waits
                    // for the peer's first move.
                    new BluetoothExchangeTask(null).executeOnExecutor(BackgroundExecutor.executor, new Integer[0]);
                }
                this.gameModel.setGameOver(false);
                this.gameModel.setRoundNumber(this.gameModel.getRoundNumber() + 1);
                showRoundStart(this.gameModel.getRoundNumber());
            } else if (this.gameModel.getGameMode() == GameMode.SINGLE_PLAYER) {
                this.gameModel.setRoundInProgress(true);
                this.gameModel.setGameOver(false);
                setScoreText(this.playerOneName, this.gameModel.getPlayerName() + " : ", this.gameModel.getScoreOne());
                setScoreText(this.playerTwoName, this.gameModel.getOpponentName() + " : ", this.gameModel.getScoreTwo());
                // stop marks the old listener stopped and stops the running search. It must run
                // before computerPlayer is replaced, because stop reaches the search through that
                // field.
                if (this.aiCallback != null) {
                    this.aiCallback.stop();
                }
                // aiBoard starts with the first mover's id, and a new MinimaxPlayer searches it at
                // the chosen difficulty.
                this.aiBoard = new Board(this.gameModel.getFirstTurn().getId(), this.gameModel.getBoardType());
                this.aiCallback = new MoveListener();
                this.computerPlayer = new MinimaxPlayer(this.aiBoard, this.gameModel.getDifficultyLevel().getSearchDepth(), this.gameModel.getDifficultyLevel().getTimeLimit());
                this.gameModel.setRoundNumber(this.gameModel.getRoundNumber() + 1);
                showRoundStart(this.gameModel.getRoundNumber());
            }
            // Ad layout depends on the board height, so it is measured once, after the first board
            // is built.
            if (firstStart) {
                updateAdVisibility();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    void showConnectionProblem() {
        AlertDialogs.showGameProblem(this, getString(R.string.game_problem));
    }

    /**
     * Slides the helper panel up from one panel height below its place over 500 ms. Type 1 is the
     * all-placed notice, 2 a won toss and 3 a lost toss; any other type keeps the previous text.
     */
    public void showPickHelper(int messageType) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        pickHelperPanel.startAnimation(animation);
        if (messageType == 1) {
            pickHelperText.setText("All disk's are placed, Now start moving stone's");
        } else if (messageType == 2) {
            pickHelperText.setText("You won toss.");
        } else if (messageType == 3) {
            pickHelperText.setText("You lose the toss.");
        }
        pickHelperPanel.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation when it ends leaves the panel at its laid-out place.
                GamePlayActivity.this.pickHelperPanel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            showConnectionProblem();
            return;
        }
        onRoomUpdated(room);
    }

    /**
     * Every message sendGameMessage sends uses these three values, so they must be set before the
     * first FIRST_CALL goes out.
     */
    @Override
    public void onConnectedToRoom(Room room) {
        try {
            this.matchId = room.getRoomId();
            this.participants = room.getParticipants();
            this.myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(googleApiClient));
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        onRoomUpdated(room);
    }

    @Override
    public void onP2PConnected(String participantId) {
    }

    /**
     * count carries the source cell, -1 for a placement, and index carries the target. Both
     * receivers read them back in the same roles.
     */
    GameMessage buildMoveMessage() {
        return new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.MOVE_CALL.getId()).setCount(gameModel.getSourcePosition()).setIndex(gameModel.getTargetPosition()).build();
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            showConnectionProblem();
            return;
        }
        showWaitingRoom(room);
    }

    /**
     * A lost room clears matchId so that the leave paths skip the room, then the problem dialog
     * shows.
     */
    @Override
    public void onDisconnectedFromRoom(Room room) {
        this.matchId = null;
        showConnectionProblem();
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        onRoomUpdated(room);
    }

    @Override
    public void onP2PDisconnected(String participantId) {
    }

    /**
     * Set in initGame; keepScreenOff clears it from leaveGame and from online onDestroy.
     */
    void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onRoomConnecting(Room room) {
        onRoomUpdated(room);
    }

    /**
     * Both departure callbacks score the round for player one as a departed opponent, and endRound
     * drops repeats during its delay.
     */
    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        endRound(Player.PLAYER_ONE, false, true);
    }

    void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        onRoomUpdated(room);
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
        onRoomUpdated(room);
    }

    /**
     * Hands the current state to the mode's own launch; the match-result replay uses it for
     * Bluetooth and online games.
     */
    public void launchGameMode() {
        gameModel.getGameMode().launch(this, gameModel);
    }

    void onRoomUpdated(Room room) {
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        endRound(Player.PLAYER_ONE, false, true);
    }

    /**
     * Rebuilds the chat list with the newest message first and the previous one second, so at most
     * two bubbles show. The slide-up and the clearing of the input only happen when the panel was
     * not visible, so a message arriving while it is open just refreshes the list.
     */
    public void showChatPanel() {
        chatContainer.removeAllViews();
        if (gameModel.getLastChat() != null) {
            showChatMessage(gameModel.getLastChat());
        }
        if (gameModel.getPreviousChat() != null) {
            showChatMessage(gameModel.getPreviousChat());
        }
        if (chatPanel.getVisibility() != View.VISIBLE) {
            chatEditText.setText("");
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            chatPanel.startAnimation(animation);
            chatPanel.setVisibility(View.VISIBLE);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    GamePlayActivity.this.chatPanel.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Slides the panel down by its own height over 500 ms and marks it GONE only when the slide
     * ends.
     */
    public void hideChatPanel() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        chatPanel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                GamePlayActivity.this.chatPanel.setVisibility(View.GONE);
                GamePlayActivity.this.chatPanel.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Does nothing unless the helper is showing, then hides it with the same downward slide.
     */
    public void hidePickHelper() {
        if (pickHelperPanel != null && pickHelperPanel.getVisibility() == View.VISIBLE) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            pickHelperPanel.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    GamePlayActivity.this.pickHelperPanel.setVisibility(View.GONE);
                    GamePlayActivity.this.pickHelperPanel.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Closes the soft keyboard attached to the chat field's window.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
    }

    /**
     * Reconnects to the games service when a reconnect was requested.
     */
    @Override
    public void onStart() {
        // AppState.connected is used once: it is cleared here, and a connect is attempted only
        // when a client exists and is not connected.
        if (AppState.connected) {
            try {
                AppState.connected = false;
                DialogHelper.showProgressDialog(this, "Connecting to server...", (this.screenWidth * 5) / 6, this.screenHeight / 4);
                if (googleApiClient != null && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN:
                // Result of the sign in resolution started after a failed connection
                connectRequested = false;
                signInInProgress = false;
                // On success the connection is retried, which leads to onConnected; otherwise an
                // error dialog shows.
                if (resultCode == RESULT_OK) {
                    googleApiClient.connect();
                } else {
                    AlertDialogs.showErrorDialog((screenWidth * 5) / 6, screenHeight / 2,
                            this, requestCode, resultCode,
                            R.string.signin_other_error);
                }
                break;
            case RC_WAITING_ROOM:
                // An OK result starts the first online round, and any failure while starting it
                // leaves as LEAVE_BY_EXCEPTION.
                if (resultCode == RESULT_OK) {
                    try {
                        DialogHelper.dismissDialog();
                        signInButton.setVisibility(View.GONE);
                        turnTimerText.setText("");
                        startGame(true);
                    } catch (Exception e) {
                        leaveGame(ExitReason.LEAVE_BY_EXCEPTION);
                    }
                } else if (resultCode == 10005 || resultCode == RESULT_CANCELED) {
                    leaveGame(ExitReason.MATCH_NOT_FOUND);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the match, back shows a loaded interstitial while the result overlay is up, and
     * otherwise leaves at once. During play it opens the leave confirmation.
     */
    @Override
    public void onBackPressed() {
        ExitReason exitReason;
        if (gameModel != null && gameModel.isGameOver()) {
            if (helpPanel.getVisibility() == View.VISIBLE && interstitialAd.isLoaded()) {
                pendingExit = ExitReason.LEAVE_GAME;
                interstitialAd.show();
                return;
            }
            exitReason = ExitReason.LEAVE_GAME;
        } else {
            exitReason = ExitReason.BACK_PRESSED;
        }
        leaveGame(exitReason);
    }

    /**
     * Chat is sent with keepTimer true, so chatting does not stop the turn countdown. The keyboard
     * closes after any press of send, even with empty text.
     */
    @Override
    public void onClick(View view) {
        if (view == helpCloseButton) {
            hidePickHelper();
        } else if (view == chatCloseButton) {
            hideChatPanel();
        } else if (view == chatSendButton) {
            if (chatEditText.getText() != null && chatEditText.getText().length() > 0) {
                try {
                    hideChatPanel();
                    gameModel.setPreviousChat(gameModel.getLastChat());
                    gameModel.setLastChat(new Pair<Player, String>(Player.PLAYER_ONE, chatEditText.getText().toString()));
                    AppUtils.playSoundEffect(this, AppUtils.SoundEffect.PUT_STONE);
                    sendGameMessage(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.CHAT_MESSAGE.getId()).setTitle(gameModel.getLastChat().second).build(), true, 0);
                } catch (Exception e) {
                    ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                }
            }
            hideKeyboard();
        }
    }

    /**
     * Binds the views, reads the hint preference and the screen size, then loads the ads before
     * initGame. initGame's paths, the timers and the leave code read interstitialAd and the screen
     * sizes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_disk_onlinegame);
        this.signInButton = (Button) findViewById(R.id.button_sign_in);
        this.gameLayout = (RelativeLayout) findViewById(R.id.game_layout);
        this.adView = (AdView) findViewById(R.id.adView);
        this.fullScreenLayout = (RelativeLayout) findViewById(R.id.three_dices_full_layout);

        this.boardLayout = (RelativeLayout) findViewById(R.id.three_dices_view_layout);
        this.userStatusLayout = (LinearLayout) findViewById(R.id.user_status_layout);
        this.playerOneTurnStatus = (ImageView) findViewById(R.id.player_one_turn_status);
        this.playerTwoTurnStatus = (ImageView) findViewById(R.id.player_two_turn_status);
        this.playerTwoProgress = (ImageView) findViewById(R.id.player_two_progress);
        this.playerOneProgress = (ImageView) findViewById(R.id.player_one_progress);
        this.playerOneName = (TextView) findViewById(R.id.player_one_name);
        AppUtils.applyTextViewFont(this.playerOneName, this);
        this.playerTwoName = (TextView) findViewById(R.id.player_two_name);
        AppUtils.applyTextViewFont(this.playerTwoName, this);
        this.turnTimerText = (TextView) findViewById(R.id.level_display);
        AppUtils.applyTextViewFont(this.turnTimerText, this);
        this.chatPanel = (RelativeLayout) findViewById(R.id.chat_layout);
        this.chatContainer = (LinearLayout) findViewById(R.id.ll_chat);
        // The hint stays due while fewer than three hints have been shown: a stored count of 2
        // still shows it and 3 does not. HintTask raises the count each time it runs.
        this.showMoveHint = UserDataStore.getIntPreferenceOrZero(this, "user_data", "PREF_MOVE_HINT_COUNT") < 3;

        this.helpPanel = (RelativeLayout) findViewById(R.id.rl_help_layout);
        this.helpInnerLayout = (RelativeLayout) findViewById(R.id.rl_help_inner_layout);
        this.pickHelperPanel = (RelativeLayout) findViewById(R.id.pick_helper);
        this.pickHelperText = (TextView) findViewById(R.id.pick_helper_text);
        this.helpCloseButton = (ImageButton) findViewById(R.id.help_close);
        this.helpCloseButton.setOnClickListener(this);
        AppUtils.applyTextViewFont(this.pickHelperText, this);
        this.chatEditText = (EditText) findViewById(R.id.chat_text_edit);
        AppUtils.applyTextViewFont(this.chatEditText, this);
        this.chatCloseButton = (ImageButton) findViewById(R.id.chat_close);
        this.chatCloseButton.setOnClickListener(this);
        this.option1 = (ImageView) findViewById(R.id.option_1);
        this.option2 = (ImageView) findViewById(R.id.option_2);
        this.option3 = (ImageView) findViewById(R.id.option_3);
        this.chatSendButton = (ImageButton) findViewById(R.id.chat_send_button);
        this.chatSendButton.setOnClickListener(this);
        this.gameModel = new GameState();
        this.screenHeight = AppUtils.getScreenHeight(this);
        this.screenWidth = AppUtils.getScreenWidth(this);
        loadFullScreenAd();
        initGame();
    }

    /**
     * Only online mode stops the countdown and drops the screen-on flag here.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        try {
            if (this.gameModel.getGameMode() == GameMode.ONLINE) {
                cancelTurnTimer();
                keepScreenOff();
            }
        } catch (Exception e) {
            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Shows a one-time hint once all stones are placed. onPreExecute builds the overlay and its
     * demo, and the background step marks the hint as shown and waits 3 s. onPostExecute then
     * hands the turn to player one. If the close button already did that, dismissed prevents a
     * second handover.
     */
    public class HintTask extends AsyncTask {
        CandyView movingCandy;
        RelativeLayout helpLayout;
        CandyView staticCandy;
        /**
         * Set by the close button so that onHintFinished does not hand the turn over a second
         * time.
         */
        boolean dismissed = false;
        PieceType candyType;

        public HintTask(PieceType candyType) {
            this.candyType = candyType;
        }

        protected Integer runHintDelay(Integer... numArr) {
            try {
                // The flag and counter change before the wait, so a hint closed early still counts
                // toward the limit of three.
                GamePlayActivity.this.showMoveHint = false;
                UserDataStore.setIntPreference(GamePlayActivity.this, "user_data", "PREF_MOVE_HINT_COUNT", UserDataStore.getIntPreferenceOrZero(GamePlayActivity.this, "user_data", "PREF_MOVE_HINT_COUNT") + 1);
                Thread.sleep(3000);
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
            return null;
        }

        protected void onHintFinished(Integer num) {
            try {
                if (!this.dismissed) {
                    GamePlayActivity.this.hideHelpOverlay();
                    // If player one has no stones in hand and no legal slide, player two takes the
                    // round instead of player one getting the turn.
                    if (GamePlayActivity.this.gameModel.getPiecesInHandCountOne() == 0 && BoardUtils.isBlocked(GamePlayActivity.this.gameModel.getBoardPositions(), GamePlayActivity.this.gameModel.getShadowPositions(), GamePlayActivity.this.gameModel.getBoardType())) {
                        GamePlayActivity.this.endRound(Player.PLAYER_TWO, true, false);
                    } else {
                        GamePlayActivity.this.showPlayerOneTurn();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
        }

        /**
         * The raw AsyncTask passes Object arrays, and the cast to Integer[] holds because callers
         * pass new Integer[0].
         */
        @Override
        protected Object doInBackground(Object[] objArr) {
            return runHintDelay((Integer[]) objArr);
        }

        /**
         * runHintDelay returns null on every path, so the cast passes null through.
         */
        @Override
        protected void onPostExecute(Object result) {
            onHintFinished((Integer) result);
        }

        @Override
        public void onPreExecute() {
            try {
                LayoutInflater layoutInflater = (LayoutInflater) GamePlayActivity.this.getSystemService(
                        LAYOUT_INFLATER_SERVICE);
                final View overlayView = layoutInflater.inflate(R.layout.help_board_layout, null);
                TextView messageText = (TextView) overlayView.findViewById(R.id.help_text);
                this.helpLayout = (RelativeLayout) overlayView.findViewById(R.id.help_layout);
                ImageView closeButton = (ImageView) overlayView.findViewById(R.id.button_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GamePlayActivity.this.hideHelpOverlay();
                        HintTask.this.dismissed = true;
                        if (GamePlayActivity.this.gameModel.getPiecesInHandCountOne() == 0 && BoardUtils.isBlocked(GamePlayActivity.this.gameModel.getBoardPositions(), GamePlayActivity.this.gameModel.getShadowPositions(), GamePlayActivity.this.gameModel.getBoardType())) {
                            GamePlayActivity.this.endRound(Player.PLAYER_TWO, true, false);
                        } else {
                            GamePlayActivity.this.showPlayerOneTurn();
                        }
                    }
                });
                BoardView hintBoard = new BoardView();
                hintBoard.draw(new Canvas());
                this.helpLayout.addView(hintBoard);
                AppUtils.applyTextViewFont(messageText, GamePlayActivity.this);
                messageText.setText("No stones left. Now start moving stone like this...");
                // The demo places a candy of this player's type on cell 0 and a second view on
                // cell 1. The second view starts offset by the x distance between the two cells
                // and slides to cell 1 over 1500 ms. When the slide ends, the static candy is
                // recreated on cell 1.
                this.staticCandy = new CandyView(GamePlayActivity.this, GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX(), GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosY(), this.candyType.getValue() - 1, GamePlayActivity.this.gameModel.getStoneSize() / 2.0f);
                this.staticCandy.draw(GamePlayActivity.this.drawCanvas);
                this.staticCandy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.helpLayout.addView(this.staticCandy);
                this.movingCandy = new CandyView(GamePlayActivity.this, GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosX(), GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosY(), 4, GamePlayActivity.this.gameModel.getStoneSize());
                this.movingCandy.draw(GamePlayActivity.this.drawCanvas);
                this.movingCandy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.helpLayout.addView(this.movingCandy);
                TranslateAnimation translateAnimation = new TranslateAnimation(-(GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosX() - GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX()), 0.0f, 0.0f, 0.0f);
                translateAnimation.setDuration(1500);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            HintTask.this.staticCandy.setVisibility(View.GONE);
                            HintTask.this.staticCandy = new CandyView(GamePlayActivity.this, GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosX(), GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosY(), HintTask.this.candyType.getValue() - 1, GamePlayActivity.this.gameModel.getStoneSize() / 2.0f);
                            HintTask.this.staticCandy.draw(GamePlayActivity.this.drawCanvas);
                            HintTask.this.staticCandy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            HintTask.this.helpLayout.addView(HintTask.this.staticCandy);
                            HintTask.this.movingCandy.setVisibility(View.GONE);
                        } catch (Exception ec) {
                            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ec);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                HintTask.this.movingCandy.startAnimation(translateAnimation);
                GamePlayActivity.this.showOverlay(overlayView, AppUtils.getScreenHeight(GamePlayActivity.this) / 2, (AppUtils.getScreenWidth(GamePlayActivity.this) * 4) / 5);
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Receives moves for aiBoard. Once stop has been called, it ignores every later move.
     */
    private class MoveListener implements AiCallback {
        private boolean stopped;

        private MoveListener() {
            this.stopped = false;
        }

        @Override
        public void onThinkingStarted() {
        }

        /**
         * Also stops the search running on computerPlayer.
         */
        @Override
        public synchronized void stop() {
            this.stopped = true;
            GamePlayActivity.this.computerPlayer.stop();
        }

        @Override
        public synchronized void onMoveChosen(Move move) {
            if (!this.stopped) {
                // Every move, from either side, goes into aiBoard so the AI's model stays in
                // step with the screen. Only moves that leave getCurrentPlayer() at 0 are shown as
                // player two's moves.
                GamePlayActivity.this.aiBoard.makeMove(move);
                // Player one's echoed moves also pass through here but leave getCurrentPlayer() at
                // a value other than 0. That keeps them from being animated a second time as
                // opponent moves.
                if (GamePlayActivity.this.aiBoard.getCurrentPlayer() == 0) {
                    GamePlayActivity.this.gameModel.setTargetPosition(move.getTo());
                    GamePlayActivity.this.gameModel.setSourcePosition(move.getFrom());
                    GamePlayActivity.this.applyGameState(GameStep.ANIMATE_PLAYER_TWO_MOVE, true);
                }
            }
        }
    }

    /**
     * Exit paths for leaveGame. Each constant has an id and a label, and BY_ID maps ids to
     * constants; it is filled once when the enum class loads.
     */
    private enum ExitReason {
        MATCH_NOT_FOUND(1, "MATCH_NOT_FOUND"),
        LEAVE_BY_EXCEPTION(2, "LEAVE_BY_EXCEPTION"),
        LEAVE_GAME(3, "LEAVE_GAME"),
        BACK_PRESSED(4, "BACK_PRESSED");

        private static final Map<Integer, ExitReason> BY_ID = new HashMap<>();
        private final int id;
        private final String label;

        static {
            for (ExitReason reason : values()) {
                BY_ID.put(reason.id, reason);
            }
        }

        ExitReason(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Steps that applyGameState can apply, with the same id, label and lookup-map pattern as
     * ExitReason.
     */
    private enum GameStep {
        INITIAL_SETUP(0, "INITIAL_SETUP"),
        PUT_PLAYER_ONE_STONE(1, "PUT_PLAYER_ONE_STONE"),
        PUT_PLAYER_TWO_STONE(2, "PUT_PLAYER_TWO_STONE"),
        MOVE_PLAYER_ONE_STONE(3, "MOVE_PLAYER_ONE_STONE"),
        MOVE_PLAYER_TWO_STONE(4, "MOVE_PLAYER_TWO_STONE"),
        ANIMATE_PLAYER_TWO_MOVE(5, "ANIMATE_PLAYER_TWO_MOVE");

        private static final Map<Integer, GameStep> BY_ID = new HashMap<>();
        private final int id;
        private final String label;

        static {
            for (GameStep step : values()) {
                BY_ID.put(step.id, step);
            }
        }

        GameStep(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Animates an opponent slide, then applies it. onPreExecute adds a preview stone at the target
     * that slides in from the source over 1000 ms and plays the slide sound. The background step
     * waits 1200 ms, longer than the slide. onPostExecute hides the preview and applies
     * MOVE_PLAYER_TWO_STONE without a second sound.
     */
    public class MoveAnimationTask extends AsyncTask {
        CandyView stonePreview;
        float startX;
        float startY;
        float endX;
        float endY;

        public MoveAnimationTask(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        protected Integer animateMove(Integer... numArr) {
            try {
                Thread.sleep(1200);
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
            return null;
        }

        protected void onMoveAnimationEnd(Integer num) {
            if (this.stonePreview != null) {
                this.stonePreview.setVisibility(View.GONE);
            }
            GamePlayActivity.this.applyGameState(GameStep.MOVE_PLAYER_TWO_STONE, false);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return animateMove((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMoveAnimationEnd((Integer) result);
        }

        @Override
        public void onPreExecute() {
            this.stonePreview = new CandyView(GamePlayActivity.this, this.endX, this.endY, 4, GamePlayActivity.this.gameModel.getStoneSize());
            this.stonePreview.draw(new Canvas());
            this.stonePreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GamePlayActivity.this.boardLayout.addView(this.stonePreview);
            // The preview is drawn at the target, so the translation runs from minus the distance
            // to 0. Example: from (100, 300) to (300, 300) the preview starts at dx -200 and ends
            // at 0, so it appears to leave the source cell.
            TranslateAnimation translateAnimation = new TranslateAnimation(-(this.endX - this.startX), 0.0f, -(this.endY - this.startY), 0.0f);
            translateAnimation.setDuration(1000);
            this.stonePreview.startAnimation(translateAnimation);
            AppUtils.playSoundEffect(GamePlayActivity.this, AppUtils.SoundEffect.MOVE_STONE);
        }
    }

    /**
     * One Bluetooth round trip over the socket captured at construction. It sends this device's
     * message when there is one, then blocks until the peer's reply arrives or the stream ends. A
     * reply sets the source and target in gameModel. A hidden reply, a read error, no data, or a
     * move that fails isValidOpponentMove ends the round as a departed opponent.
     */
    public class BluetoothExchangeTask extends AsyncTask {
        GameMessage receivedMessage;
        private InputStream inputStream;
        private OutputStream outputStream;
        boolean hadError = false;
        int bytesRead = 0;
        GameMessage outgoingMessage;
        private final BluetoothSocket socket;

        BluetoothExchangeTask(GameMessage outgoingMessage) {
            this.outgoingMessage = outgoingMessage;
            // The socket is read from AppState when the task is created, not when it runs.
            this.socket = AppState.bluetoothSocket;
        }

        protected Integer exchangeMessages(Integer... numArr) {
            try {
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                if (this.outgoingMessage != null) {
                    byte[] stringBytes = new Gson().toJson(this.outgoingMessage).getBytes();
                    this.outputStream.write(stringBytes);
                }
                // One read is taken as one complete JSON message in a 1 MiB buffer. A read of 0
                // bytes keeps waiting, and -1 means the stream has ended.
                byte[] input = new byte[1048576];
                int wait = 1;
                while (wait != 0) {
                    this.bytesRead = this.inputStream.read(input);
                    // Stop on data or when the stream has ended
                    if (this.bytesRead > 0 || this.bytesRead == -1) {
                        wait = 0;
                    }
                }
                if (this.bytesRead > 0) {
                    // Only the bytesRead bytes actually received are copied before decoding as
                    // UTF-8.
                    byte[] temp = new byte[this.bytesRead];
                    for (int i = 0; i < this.bytesRead; i++) {
                        temp[i] = input[i];
                    }
                    this.receivedMessage = new Gson().fromJson(new String(temp, "UTF-8"), GameMessage.class);
                    if (this.receivedMessage.isHidden()) {
                        this.hadError = true;
                    } else {
                        GamePlayActivity.this.gameModel.setSourcePosition(this.receivedMessage.getCount());
                        GamePlayActivity.this.gameModel.setTargetPosition(this.receivedMessage.getIndex());
                    }
                }
            } catch (Exception ac) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ac);
                this.hadError = true;
            }
            return null;
        }

        /**
         * Runs on the main thread. Errors and invalid moves close the socket after scoring, an
         * ended stream only scores, and a valid move is animated through ANIMATE_PLAYER_TWO_MOVE.
         */
        protected void onExchangeFinished(Integer num) {
            try {
                if (this.hadError) {
                    GamePlayActivity.this.endRound(Player.PLAYER_ONE, false, true);
                    if (AppState.bluetoothSocket != null) {
                        AppState.bluetoothSocket.close();
                    }
                } else if (this.bytesRead <= 0 || this.receivedMessage == null) {
                    GamePlayActivity.this.endRound(Player.PLAYER_ONE, false, true);
                } else if (!GamePlayActivity.this.isValidOpponentMove(this.receivedMessage.getCount(), this.receivedMessage.getIndex())) {
                    GamePlayActivity.this.endRound(Player.PLAYER_ONE, false, true);
                    if (AppState.bluetoothSocket != null) {
                        AppState.bluetoothSocket.close();
                    }
                } else {
                    GamePlayActivity.this.applyGameState(GameStep.ANIMATE_PLAYER_TWO_MOVE, true);
                }
            } catch (Exception ac) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ac);
            }
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return exchangeMessages((Integer[]) objArr);
        }

        @Override
        protected void onPostExecute(Object result) {
            onExchangeFinished((Integer) result);
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Draws the board lines from the positions of cells 0 to 8 and turns touches into moves. Lines
     * join cells 0-2, 3-5 and 6-8 across and 0-6, 1-7 and 2-8 down, so the cells read row by row
     * in a 3-by-3 grid. Diagonals are drawn only for TYPE_ONE, which initGame does not select.
     */
    public class BoardView extends View {
        private Paint paint = new Paint();

        public BoardView() {
            super(GamePlayActivity.this);
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                // Each draw resets the cell size to one and a half stones, for example 120 for an
                // 80-pixel stone, replacing the value set in INITIAL_SETUP. The touch code passes
                // this value to findNearestCell.
                GamePlayActivity.this.gameModel.setCellSize(GamePlayActivity.this.gameModel.getStoneSize() * 3.0f / 2.0f);
                Bitmap horizontalLineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.line)).getBitmap();
                // Line thickness is three quarters of the line bitmap's height, and the vertical
                // line is the same bitmap rotated by 90 degrees.
                GamePlayActivity.this.gameModel.setLineThickness((horizontalLineBitmap.getHeight() * 3) / 4);
                Bitmap verticalLineBitmap = AppUtils.rotateBitmap(horizontalLineBitmap, 90.0f);
                if (GamePlayActivity.this.gameModel.getBoardType() == BoardType.TYPE_ONE) {
                    // Diagonal length is the distance from cell 0 to cell 8 with the thickness
                    // added to each offset. Example: cells at (100, 100) and (500, 500) with
                    // thickness 12 give the square root of 412 squared plus 412 squared, about
                    // 582.
                    int diagonalLineDimension = (int) Math.sqrt(Math.pow((double) ((GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosX() + GamePlayActivity.this.gameModel.getLineThickness()) - GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX()), 2.0d) + Math.pow((double) ((GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosY() + GamePlayActivity.this.gameModel.getLineThickness()) - GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosY()), 2.0d));
                    Bitmap diagonalLineBitmap = AppUtils.drawableToBitmap(getResources().getDrawable(R.drawable.line), diagonalLineDimension, (int) GamePlayActivity.this.gameModel.getLineThickness());
                    Bitmap diagonalLineBitmap45 = AppUtils.rotateBitmap(diagonalLineBitmap, 45.0f);
                    Bitmap diagonalLineBitmap135 = AppUtils.rotateBitmap(diagonalLineBitmap, 135.0f);
                    canvas.drawBitmap(diagonalLineBitmap45, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosY() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f)), this.paint);
                    canvas.drawBitmap(diagonalLineBitmap135, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosY() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f)), this.paint);
                }
                canvas.drawBitmap(verticalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(1).getPosY(), GamePlayActivity.this.gameModel.getBoardPositions().get(7).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(7).getPosY()), this.paint);
                canvas.drawBitmap(horizontalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(3).getPosX(), GamePlayActivity.this.gameModel.getBoardPositions().get(3).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(5).getPosX(), GamePlayActivity.this.gameModel.getBoardPositions().get(5).getPosY() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f)), this.paint);
                canvas.drawBitmap(verticalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosY()), this.paint);
                canvas.drawBitmap(verticalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosY(), GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosY()), this.paint);
                canvas.drawBitmap(horizontalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(6).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(8).getPosY() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f)), this.paint);
                canvas.drawBitmap(horizontalLineBitmap, null, new RectF(GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosX() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(0).getPosY() - (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosX() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f), GamePlayActivity.this.gameModel.getBoardPositions().get(2).getPosY() + (GamePlayActivity.this.gameModel.getLineThickness() / 2.0f)), this.paint);
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            try {
                int closeCellIndex;
                // Only player one may touch, except in MULTI_PLAYER mode, where player two also
                // plays on this device. getCurrentTurn() holds whose turn it is and is null while a
                // move is being applied.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (gameModel.getGameMode() == GameMode.ONLINE
                                    && chatPanel.getVisibility() == View.VISIBLE) {
                                hideChatPanel();
                            }
                            hidePickHelper();
                            // Player one places a stone with a single tap on a cell empty for both
                            // sides; in the slide phase the tap marks the touched cell as the
                            // source. currentTurn is cleared before the step, so further touches
                            // are ignored until the next turn is given.
                            Player draggingPlayer = gameModel.getCurrentTurn();
                            if (Player.PLAYER_ONE == draggingPlayer) {
                                gameModel.setSourcePosition(-1);
                                int nearestCell = BoardUtils.findNearestCell(motionEvent.getX(), motionEvent
                                        .getY(), gameModel.getBoardPositions(), gameModel.getCellSize());

                                // Touches before the round starts or after it ends are ignored.
                                if (gameModel != null && gameModel.isRoundInProgress() && nearestCell > -1) {
                                    if (gameModel.getPiecesInHandCountOne() != 0) {
                                        if (!gameModel.getBoardPositions().get(nearestCell).isOccupied()
                                                && !gameModel.getShadowPositions().get(nearestCell).isOccupied()) {
                                            gameModel.setTargetPosition(nearestCell);
                                            gameModel.setCurrentTurn(null);
                                            applyGameState(GameStep.PUT_PLAYER_ONE_STONE, true);
                                        }
                                    } else {
                                        gameModel.setSourcePosition(nearestCell);
                                    }
                                }
                            } else if (Player.PLAYER_TWO == gameModel.getCurrentTurn()
                                    && gameModel.getGameMode() == GameMode.MULTI_PLAYER) {
                                gameModel.setSourcePosition(-1);
                                int nearestCell = BoardUtils.findNearestCell(motionEvent.getX(), motionEvent
                                        .getY(), gameModel.getShadowPositions(), gameModel.getCellSize());
                                if (gameModel.isRoundInProgress() && nearestCell > -1) {
                                    if (gameModel.getPiecesInHandCountTwo() != 0) {
                                        if (!gameModel.getBoardPositions().get(nearestCell).isOccupied()
                                                && !gameModel.getShadowPositions().get(nearestCell).isOccupied()) {
                                            gameModel.setCurrentTurn(null);
                                            gameModel.setTargetPosition(nearestCell);
                                            applyGameState(GameStep.PUT_PLAYER_TWO_STONE, true);
                                        }
                                    } else {
                                        gameModel.setSourcePosition(nearestCell);
                                    }
                                }
                            }
                        } catch (Exception ac) {
                            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ac);
                            return true;
                        }
                        break;
                    // Dragging sets the source stone view's translation to the finger's
                    // coordinates, but only while a source is set in the slide phase.
                    case MotionEvent.ACTION_MOVE:
                        try {
                            Log.e(GamePlayActivity.class.getSimpleName(), "On action move " + gameModel.getCurrentTurn());
                            if (Player.PLAYER_ONE == gameModel.getCurrentTurn()
                                    && gameModel.getPiecesInHandCountOne() == 0
                                    && gameModel.getSourcePosition() > -1) {
                                float x = motionEvent.getX();
                                float y = motionEvent.getY();
                                gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getView().setTranslationX(x);
                                gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getView().setTranslationY(y);
                                break;
                            } else if (Player.PLAYER_TWO == gameModel.getCurrentTurn()
                                    && gameModel.getGameMode() == GameMode.MULTI_PLAYER
                                    && gameModel.getPiecesInHandCountOne() == 0
                                    && gameModel.getSourcePosition() > -1) {

                                float x = motionEvent.getX();
                                float y = motionEvent.getY();
                                gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getView().setTranslationX(x);
                                gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getView().setTranslationY(y);
                                break;
                            }
                        } catch (Exception ac) {
                            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ac);

                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            Log.e(GamePlayActivity.class.getSimpleName(), "On action up " + gameModel.getCurrentTurn());
                            if (Player.PLAYER_ONE == gameModel.getCurrentTurn()) {
                                // On release, the dragged view's translation is reset to the cell
                                // position minus half a stone before the move is judged.
                                float newX = gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getPosX() - gameModel.getStoneSize() / 2.0f;
                                float newY = gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getPosY() - gameModel.getStoneSize() / 2.0f;
                                gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getView().setTranslationX(newX);
                                gameModel.getBoardPositions().get(gameModel.getSourcePosition()).getView().setTranslationY(newY);

                                if (gameModel.getPiecesInHandCountOne() == 0 && gameModel.getSourcePosition() > -1) {
                                    if (gameModel.getBoardPositions().get(gameModel.getSourcePosition()).isOccupied()) {
                                        float moveX = motionEvent.getX();
                                        float moveY = motionEvent.getY();
                                        // The target is the cell findCellInDirection picks from
                                        // the source toward the release point. The slide is
                                        // applied only when that cell exists and is empty for both
                                        // players; otherwise the source is cleared and the turn
                                        // stays.
                                        closeCellIndex = BoardUtils.findCellInDirection(gameModel.getSourcePosition(), moveX, moveY, gameModel.getBoardPositions(), gameModel.getBoardType());
                                        if (closeCellIndex != -1 && !gameModel.getBoardPositions().get(closeCellIndex).isOccupied() && !gameModel.getShadowPositions().get(closeCellIndex).isOccupied()) {
                                            gameModel.setCurrentTurn(null);
                                            gameModel.setTargetPosition(closeCellIndex);
                                            applyGameState(GameStep.MOVE_PLAYER_ONE_STONE, true);
                                            break;
                                        }
                                    }
                                }
                            } else if (Player.PLAYER_TWO == gameModel.getCurrentTurn()
                                    && gameModel.getGameMode() == GameMode.MULTI_PLAYER) {

                                float newX = gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getPosX() - gameModel.getStoneSize() / 2.0f;
                                float newY = gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getPosY() - gameModel.getStoneSize() / 2.0f;
                                gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getView().setTranslationX(newX);
                                gameModel.getShadowPositions().get(gameModel.getSourcePosition()).getView().setTranslationY(newY);
                                if (gameModel.getPiecesInHandCountTwo() == 0 && gameModel.getSourcePosition() != -1) {
                                    if (gameModel.getShadowPositions().get(gameModel.getSourcePosition()).isOccupied()) {
                                        float moveX = motionEvent.getX();
                                        float moveY = motionEvent.getY();
                                        closeCellIndex = BoardUtils.findCellInDirection(gameModel.getSourcePosition(), moveX, moveY, gameModel.getShadowPositions(), gameModel.getBoardType());
                                        if (closeCellIndex != -1 && !gameModel.getBoardPositions().get(closeCellIndex).isOccupied() && !gameModel.getShadowPositions().get(closeCellIndex).isOccupied()) {
                                            gameModel.setCurrentTurn(null);
                                            gameModel.setTargetPosition(closeCellIndex);
                                            applyGameState(GameStep.MOVE_PLAYER_TWO_STONE, true);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Touches from a side that does not hold the turn are consumed
                                // without effect.
                                return true;
                            }
                            gameModel.setSourcePosition(-1);
                        } catch (Exception ac) {
                            ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), ac);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            } catch (Exception e) {
                ErrorLogger.logError(GamePlayActivity.class.getSimpleName(), e);
                return true;
            }
        }
    }

}
