/*
 * Drives a full online match on GamePlayActivity under Robolectric: the activity signs in and
 * opens the waiting room, while a second GoogleApiClient in the same process joins by auto-match
 * and plays the opponent. Messages the app sends to that peer are decoded from JSON into the
 * received list, and tests take them off its front in order. Messages from the peer go out through
 * send, which targets every participant except the peer and then idles. setUp must run first
 * because it fills the room field that send reads, and it consumes the app's FIRST_CALL so each
 * test's first read is the message after it.
 */
package com.selrivio.threemenmorrisnew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.gson.Gson;
import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.GameMessage;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.GameState;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.selrivio.threemenmorrisnew.common.settings.SettingType;
import com.selrivio.threemenmorrisnew.common.settings.SettingsPrefs;
import com.selrivio.threemenmorrisnew.common.settings.ToggleState;
import com.selrivio.threemenmorrisnew.view.activities.GamePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** An online match against a second client of the Play Games stand-in that plays the peer. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    private Context context;
    private GamePlayActivity game;
    private GameState state;
    private GoogleApiClient peer;
    private Room room;
    /**
     * Inbox of what the app sent to the peer, in arrival order; tests remove index 0, so each read
     * expects the next message and fails with an index error if none has arrived.
     */
    private final List<GameMessage> received = new ArrayList<>();

    @Before
    public void signInAndMatch() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so the game starts with sound already off.
        SettingsPrefs.setToggle(context, SettingType.SOUND, ToggleState.OFF);
        // Points left on this device by a previous player.
        context.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putLong("online_points", 200).commit();
        // ONLINE mode on board TYPE_TWO; no first_turn extra is given, since the toss between the
        // two clients decides who starts.
        Intent intent = new Intent(context, GamePlayActivity.class)
                .putExtra("game_mode", GameMode.ONLINE.getId())
                .putExtra("game_type", BoardType.TYPE_TWO.getId());
        game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        // The GameState the activity plays on, read through GameDriver so turns and board can be
        // checked directly.
        state = GameDriver.state(game);

        game.findViewById(R.id.button_sign_in).performClick();
        GameDriver.idle(100);
        // Once connected the sign-in button is hidden, and the app starts the real-time waiting
        // room for a result, kept here to be answered after the peer has asked for a match.
        assertEquals(View.GONE, game.findViewById(R.id.button_sign_in).getVisibility());
        ShadowActivity.IntentForResult waitingRoom = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM", waitingRoom.intent.getAction());

        // The peer: another client of this process asking for a match.
        peer = new GoogleApiClient.Builder(context).build();
        peer.connect();
        // Decodes each message the peer receives from its JSON bytes into a GameMessage and
        // appends it to the inbox.
        RealTimeMessageReceivedListener messages = message -> received.add(new Gson().fromJson(
                new String(message.getMessageData()), GameMessage.class));
        // A dynamic proxy, so only callbacks carrying (status, Room) need handling: any
        // two-argument call whose second argument is a Room stores it, keeping the latest room the
        // peer created, joined or connected to; every other callback returns null.
        RoomUpdateListener updates = (RoomUpdateListener) Proxy.newProxyInstance(
                RoomUpdateListener.class.getClassLoader(), new Class<?>[] {RoomUpdateListener.class},
                (proxy, method, args) -> {
                    if (args != null && args.length == 2 && args[1] instanceof Room) {
                        room = (Room) args[1];
                    }
                    return null;
                });
        // Room status events are not needed here; each proxied callback does nothing.
        RoomStatusUpdateListener status = (RoomStatusUpdateListener) Proxy.newProxyInstance(
                RoomStatusUpdateListener.class.getClassLoader(), new Class<?>[] {RoomStatusUpdateListener.class},
                (proxy, method, args) -> null);
        // Asks for an auto-matched room with exactly one opponent (minimum and maximum both 1,
        // exclusive bitmask 0) on variant 1.
        Games.RealTimeMultiplayer.create(peer, RoomConfig.builder(updates).setMessageReceivedListener(messages)
                .setVariant(1).setRoomStatusUpdateListener(status)
                .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0L)).build());
        GameDriver.idle(100);

        // Answering the waiting room with RESULT_OK lets the activity start the match, and its
        // first message to the peer is FIRST_CALL.
        shadowOf(game).receiveResult(waitingRoom.intent, Activity.RESULT_OK, null);
        GameDriver.idle(100);
        GameMessage hello = received.remove(0);
        assertEquals(GameMessage.MessageType.FIRST_CALL, hello.getType());
        // The FIRST_CALL sender is this user's stored token, the value both sides compare to
        // decide who runs the toss.
        assertEquals(UserDataStore.getGooglePlusToken(context), hello.getSender());
    }

    /**
     * Covers a toss run by this side, one drop each way, chat in both directions, and the match
     * ending when the peer leaves.
     */
    @Test
    public void tossMovesChatAndWinWithPoints() throws Exception {
        // A lower token than ours: this side tosses and tells the peer who moves first.
        send(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.FIRST_CALL.getId())
                .setSender("").setData("Opponent Name").build());
        GameMessage toss = received.remove(0);
        assertEquals(GameMessage.MessageType.TOSS_RESULT, toss.getType());
        // The priority names the first mover as the receiving side numbers players, each side
        // being PLAYER_ONE to itself: when this side starts (PLAYER_ONE here) the peer is told
        // PLAYER_TWO, and in the second test PLAYER_ONE from the peer lets this side begin.
        assertEquals(state.getFirstTurn().getOpponent().getId(), toss.getPriority());
        // The peer's name from the FIRST_CALL data is expected cut to its first six characters,
        // followed by a round score of 0.
        assertEquals("Oppone :  0", ((TextView) game.findViewById(R.id.player_two_name)).getText().toString());
        // Moves are only checked once round 1 has begun and the help overlay is gone.
        waitForRoundStart();

        // The toss is random, so when the peer won it, its drop onto cell 8 comes first; the board
        // string has one character per cell, O for the peer, X for this side and a dot for empty.
        if (state.getFirstTurn() == Player.PLAYER_TWO) {
            sendMove(-1, 8);
            assertEquals("........O", GameDriver.board(state));
        }
        assertEquals(Player.PLAYER_ONE, state.getCurrentTurn());
        // Drops this side's stone on cell 4, given as both cells; the app reports it as a
        // MOVE_CALL whose count -1 marks a drop from hand and whose index is the cell.
        GameDriver.touch(game, 4, 4);
        GameDriver.idle(100);
        GameMessage move = received.remove(0);
        assertEquals(GameMessage.MessageType.MOVE_CALL, move.getType());
        assertEquals(-1, move.getCount());
        assertEquals(4, move.getIndex());
        // The peer answers on cell 0, so the board reads O at 0 and X at 4, plus O at 8 if the
        // peer moved first.
        sendMove(-1, 0);
        assertTrue(GameDriver.board(state).startsWith("O...X"));

        // Chat both ways.
        game.findViewById(R.id.option_3).performClick();
        ((EditText) game.findViewById(R.id.chat_text_edit)).setText("good luck");
        // Sending needs the chat panel opened through option_3 and text in the edit field; 600 ms
        // then pass before the message is expected at the peer.
        game.findViewById(R.id.chat_send_button).performClick();
        GameDriver.idle(600);
        assertEquals("good luck", received.remove(0).getTitle());
        send(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.CHAT_MESSAGE.getId())
                .setTitle("thanks").build());
        LinearLayout chat = game.findViewById(R.id.ll_chat);
        // Newest messages sit at the top of the chat list: the peer's later thanks is child 0 and
        // this side's earlier good luck is child 1.
        assertEquals("thanks", ((TextView) chat.getChildAt(0).findViewById(R.id.tv_chat)).getText().toString());
        assertEquals("good luck", ((TextView) chat.getChildAt(1).findViewById(R.id.tv_chat)).getText().toString());

        // The peer leaves: this side wins the match and gets 100 points per round won, counted
        // from this player's own leaderboard score, not the peer's.
        Games.Leaderboards.submitScore(peer, "YOUR_LEADERBOARD_ID", 500);
        // The peer leaves the room captured in setUp, which the activity reports as the opponent
        // leaving once 1.5 s have passed.
        Games.RealTimeMultiplayer.leave(peer, (RoomUpdateListener) Proxy.newProxyInstance(
                RoomUpdateListener.class.getClassLoader(), new Class<?>[] {RoomUpdateListener.class},
                (proxy, method, args) -> null), room.getRoomId());
        GameDriver.idle(1500);
        assertTrue(state.isGameOver());
        assertEquals("Opponent left game", ((TextView) game.findViewById(R.id.result_sub_text)).getText().toString());
        assertEquals("Points: 100", ((TextView) game.findViewById(R.id.beating_points)).getText().toString());
        // The stored points become 100, not 200 + 100 = 300 from the value left in preferences and
        // not 500 + 100 = 600 from the peer's score, so the award replaces the stored value and is
        // counted from neither.
        assertEquals(100, UserDataStore.getOnlinePoints(context));
        // The activity's own client is private, so reflection reads it to query the leaderboard as
        // this player.
        Field client = GamePlayActivity.class.getDeclaredField("googleApiClient");
        client.setAccessible(true);
        // Time span 2 and collection 0 are the library's all-time and public values; the callback
        // runs only while the looper is idled, which the next line does.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore((GoogleApiClient) client.get(game), "YOUR_LEADERBOARD_ID", 2, 0)
                .setResultCallback(result -> assertEquals(100, result.getScore().getRawScore()));
        GameDriver.idle(100);

        // No turn is timed after the match: the result stays past the turn's 30 s.
        GameDriver.idle(31000);
        // A turn timeout firing in these 31 s would show as the activity finishing or the result
        // screen no longer shown.
        assertFalse(game.isFinishing());
        assertTrue(game.findViewById(R.id.result_text).isShown());
    }

    @Test
    public void invalidPeerMoveIsDroppedAndFailedRoomShowsProblem() throws Exception {
        // A higher token: the peer tosses and lets this side begin.
        send(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.FIRST_CALL.getId())
                .setSender("~").setData("Bob").build());
        // With the peer's token higher, this side sends no toss and waits for the peer's
        // TOSS_RESULT.
        assertTrue(received.isEmpty());
        // PLAYER_ONE, read on this side, means this side moves first.
        send(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.TOSS_RESULT.getId())
                .setPriorityValue(Player.PLAYER_ONE.getId()).build());
        waitForRoundStart();
        GameDriver.touch(game, 4, 4);
        GameDriver.idle(100);
        // Two illegal peer moves: a drop onto cell 4, which holds this side's stone, and a move
        // from cell 3, where the peer has no stone; both are ignored, leaving only X on 4 and the
        // game running.
        sendMove(-1, 4);
        sendMove(3, 5);
        assertEquals("....X....", GameDriver.board(state));
        assertFalse(state.isGameOver());
        game.onInvitationRemoved("invitation-never-received"); // its removal is ignored

        // A non-zero status on room connection takes the failure path, and the activity answers
        // with a dialog showing the game_problem text.
        game.onRoomConnected(7000, room);
        GameDriver.idle(100);
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertNotNull(message);
        assertEquals(context.getString(R.string.game_problem), message.getText().toString());
    }

    /**
     * Polls through GameDriver for up to 10 s until round 1 is running and the help overlay is no
     * longer visible.
     */
    private void waitForRoundStart() throws InterruptedException {
        GameDriver.waitFor(() -> state.getRoundNumber() == 1
                && game.findViewById(R.id.rl_help_layout).getVisibility() != View.VISIBLE, 10000);
    }

    /**
     * A MOVE_CALL from the peer: count holds the cell moved from, -1 for a drop from hand, and
     * index the cell moved to.
     */
    private void sendMove(int from, int to) {
        send(new GameMessage.GameMessageBuilder().setType(GameMessage.MessageType.MOVE_CALL.getId())
                .setCount(from).setIndex(to).build());
    }

    private void send(GameMessage message) {
        // Finds the peer's own participant id so the message goes to every other participant, in a
        // room of two the activity's client.
        String peerId = room.getParticipantId(Games.Players.getCurrentPlayerId(peer));
        for (Participant participant : room.getParticipants()) {
            if (!participant.getParticipantId().equals(peerId)) {
                // Each send must report status 0, the success code.
                Games.RealTimeMultiplayer.sendReliableMessage(peer,
                        (statusCode, tokenId, recipientId) -> assertEquals(0, statusCode),
                        new Gson().toJson(message).getBytes(), room.getRoomId(), participant.getParticipantId());
            }
        }
        // Idles 100 ms so the app has handled the message before the caller checks its effect.
        GameDriver.idle(100);
    }
}
