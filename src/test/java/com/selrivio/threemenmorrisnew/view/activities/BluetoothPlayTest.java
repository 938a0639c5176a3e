/*
 * Exercises BluetoothActivity's lobby and GamePlayActivity in Bluetooth mode over shadow sockets,
 * with the test acting as the remote device. Messages to the app are GameMessage JSON written into
 * a socket's input feeder by send, and messages from the app are parsed from its output sink by
 * read, one pending message at a time. Socket work happens off the main thread, so waitFor
 * alternates idling the main looper with polling a condition. setUp resets the shared static
 * socket and database helper before each test; the last tests check that a finished match is saved
 * through ScoreStore and totalled on BluetoothCareerActivity.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.*;
import com.selrivio.threemenmorrisnew.common.database.ScoreStore;
import com.selrivio.threemenmorrisnew.common.scores.GameRecord;
import com.selrivio.threemenmorrisnew.common.settings.*;
import com.selrivio.threemenmorrisnew.view.GameDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** Bluetooth lobby handshake, a game over the socket, and the saved-results screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BluetoothPlayTest {
    /**
     * Label both sides put in the handshake; a hello with another label is refused, as
     * handshakeRefusesForeignPeers shows.
     */
    private static final String PKG = "com.selrivio.threemenmorrisnew";
    /**
     * Type ids of FIRST_CALL and MOVE_CALL as they travel in the JSON, compared with
     * getType().getId().
     */
    private static final int FIRST = 1, MOVE = 2;
    private final Context app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Socket of the game built by startGame; dropAndRead reads the app's moves from it and send
     * feeds the peer's moves into it.
     */
    private BluetoothSocket gameSocket;
    private GamePlayActivity game;
    /**
     * GameState of that game, read through GameDriver.
     */
    private GameState model;

    @Before
    public void setUp() throws Exception {
        SettingsPrefs.setToggle(app, SettingType.SOUND, ToggleState.OFF);
        UserDataStore.setUserName(app, "Me");
        // Marked enabled before any lobby is built, so it can listen, discover and connect.
        shadowOf(adapter).setEnabled(true);
        // Static slot the lobby fills for the game; cleared so assertSame and assertNotSame only
        // see a socket from this test.
        AppState.bluetoothSocket = null;
        // The static helper outlives the per-test application and would keep using the first
        // test's database (rows leak between tests): drop it so it binds to this application.
        field(DatabaseHelper.class, "instance").set(null, null);
    }

    @Test
    public void hostAcceptsJoinerAndStartsGameOnTheTossedSide() throws Exception {
        BluetoothActivity lobby = lobby();
        BluetoothSocket peer = hostAndConnect(lobby, "Joiner");
        send(peer, hello("Joiner", PKG));
        GameMessage reply = read(peer);
        // The host replies with FIRST_CALL carrying extra 11, the user name Me set in setUp as
        // data and this app's label, with the flag set.
        assertEquals(FIRST + " 11 Me " + PKG, reply.getType().getId() + " " + reply.getExtra() + " " + reply.getData() + " " + reply.getLabel());
        assertTrue(reply.isFlag());
        // A second FIRST_CALL with no name carries the joiner's toss: priority 1 makes the host
        // start the game at user_position 1, while the name from the first hello becomes player
        // two's.
        send(peer, hello(null, PKG).setPriorityValue(1));
        Intent game = waitForGame(lobby);
        assertEquals(1, game.getIntExtra("user_position", -1));
        assertEquals("Joiner", game.getStringExtra("player_two_name"));
        // The connected socket reaches the game through AppState.
        assertSame(peer, AppState.bluetoothSocket);
    }

    @Test
    public void joinerConnectsToFoundDeviceAndKeepsTheOtherSide() throws Exception {
        BluetoothDevice host = device("AA:BB:CC:DD:EE:FF", "Host");
        // Being bonded, the host is in pairedDevices as soon as the join view opens, before any
        // discovery result.
        shadowOf(adapter).setBondedDevices(Set.of(host));
        BluetoothActivity lobby = lobby();
        lobby.findViewById(R.id.join_group).performClick();
        assertTrue(lobby.pairedDevices.containsKey(host.getAddress()));
        // Discovery results arrive as ACTION_FOUND broadcasts; idling the main looper lets the
        // receiver add the device's row.
        lobby.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
        shadowOf(Looper.getMainLooper()).idle();
        View deviceView = lobby.deviceListLayout.getChildAt(0);
        assertEquals("Host", text(deviceView, R.id.tv_device));

        BluetoothSocket peer = host.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the shared one
        // Tapping the row connects to the host, and the joiner sends its hello first.
        deviceView.performClick();
        GameMessage joinerHello = read(peer);
        assertEquals(FIRST + " Me " + PKG, joinerHello.getType().getId() + " " + joinerHello.getData() + " " + joinerHello.getLabel());
        assertTrue(joinerHello.isFlag());
        send(peer, hello("Host", PKG));
        // After the host's hello, the joiner runs the toss and sends it back with flag and label.
        GameMessage toss = read(peer);
        assertTrue(toss.isFlag() && PKG.equals(toss.getLabel()));
        Intent game = waitForGame(lobby);
        // 4 is the Bluetooth game_mode, the same value startGame passes.
        assertEquals(4, game.getIntExtra("game_mode", -1));
        // The joiner takes the side opposite the priority it sent: priority 0 gives user_position
        // 1, priority 1 gives 0.
        assertEquals(1 - toss.getPriority(), game.getIntExtra("user_position", -1));
        assertEquals("Host", game.getStringExtra("player_two_name"));
        assertSame(peer, AppState.bluetoothSocket);
    }

    @Test
    public void joinerBondsWithAnUnpairedDeviceThenConnects() throws Exception {
        BluetoothDevice host = device("AA:BB:CC:DD:EE:FF", "Host");
        // Unbonded, with bond creation set to succeed, so tapping the device starts pairing
        // instead of connecting.
        shadowOf(host).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(host).setCreatedBond(true);
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        BluetoothActivity lobby = controller.get();
        lobby.findViewById(R.id.join_group).performClick();
        lobby.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
        shadowOf(Looper.getMainLooper()).idle();
        lobby.deviceListLayout.getChildAt(0).performClick();
        controller.pause().resume(); // the system's pairing dialog
        // The bond moves through BONDING to BONDED, each change broadcast and handled on the main
        // looper; once BONDED, the lobby connects and sends the hello read below.
        for (int state : new int[]{BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED}) {
            shadowOf(host).setBondState(state);
            lobby.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
            shadowOf(Looper.getMainLooper()).idle();
        }
        GameMessage joinerHello = read(host.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        assertEquals("Me", joinerHello.getData());
    }

    @Test
    public void closingTheLobbyViewsStopsListeningAndDiscovery() throws Exception {
        BluetoothActivity lobby = lobby();
        lobby.findViewById(R.id.create_group).performClick();
        waitFor(() -> lobby.serverSocket != null);
        lobby.findViewById(R.id.button_close).performClick();
        // Closing the host view closes the listening server socket, so a later accept fails at
        // once with Socket closed.
        IOException closed = assertThrows(IOException.class, () -> lobby.serverSocket.accept(1));
        assertEquals("Socket closed", closed.getMessage());

        // Joining again after closing the join view starts a new discovery.
        for (int join = 0; join < 2; join++) {
            lobby.findViewById(R.id.join_group).performClick();
            assertTrue(adapter.isDiscovering());
            lobby.findViewById(R.id.join_button_close).performClick();
        }
    }

    @Test
    public void handshakeRefusesForeignPeers() throws Exception {
        // Host side: a hello labelled by another app gets no reply and no game.
        BluetoothActivity hostLobby = lobby();
        BluetoothSocket joiner = hostAndConnect(hostLobby, "X");
        send(joiner, hello("X", "other.app"));
        // The options view coming back shows the hello was handled; nothing was written to the
        // joiner and no game was started.
        waitFor(() -> hostLobby.optionLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, shadowOf(joiner).getOutputStreamSink().available());
        assertNull(gameIntent(hostLobby));

        // Join side: a host answering with a move instead of FIRST_CALL is dropped, socket closed.
        BluetoothDevice host = device("AA:BB:CC:DD:EE:FF", "Host");
        BluetoothActivity joinLobby = lobby();
        BluetoothSocket peer = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // connectToDevice is called directly, without going through the device list.
        joinLobby.connectToDevice(host);
        // The app's hello is read and discarded before the host's reply is sent.
        read(peer);
        send(peer, hello("Host", PKG).setType(MOVE));
        // Refusal closes the socket and returns to the options view, and the socket is not stored
        // for a game.
        waitFor(() -> !peer.isConnected() && joinLobby.optionLayout.getVisibility() == View.VISIBLE);
        assertNull(gameIntent(joinLobby));
        assertNotSame(peer, AppState.bluetoothSocket);
    }

    @Test
    public void nameEditorRenamesAdapterAndIgnoresEmptyName() {
        BluetoothActivity lobby = lobby();
        // Two passes: Ann replaces the starting name Me, then an empty name is submitted; the
        // editor shows the current name each time, and after the empty one the adapter and the
        // stored user name still read Ann.
        for (String name : new String[]{"Ann", ""}) {
            lobby.findViewById(R.id.change_name).performClick();
            assertEquals(View.VISIBLE, lobby.findViewById(R.id.rl_name_edit).getVisibility());
            assertEquals(name.isEmpty() ? "Ann" : "Me", lobby.nameEditText.getText().toString());
            lobby.nameEditText.setText(name);
            lobby.findViewById(R.id.tv_update).performClick();
            assertEquals(View.GONE, lobby.findViewById(R.id.rl_name_edit).getVisibility());
            assertEquals("Ann", adapter.getName());
            assertEquals("Ann", UserDataStore.getUserName(app));
        }
    }

    @Test
    public void movesGoOverTheSocketAndPeerLeavingWinsAndSaves() throws Exception {
        startGame();
        dropAndRead(0);
        send(gameSocket, move(-1, 4));
        // The peer's drop on cell 4 shows up in the shadow positions while the board positions
        // still have cell 4 empty.
        waitFor(() -> model.getShadowPositions().get(4).isOccupied());
        assertFalse(model.getBoardPositions().get(4).isOccupied());

        dropAndRead(1);
        // The peer's second drop carries the hidden flag, and the match is expected to end as this
        // side's win with the socket closed.
        send(gameSocket, move(-1, 2).setHidden(true));
        assertMatchWonAndSocketClosed();
        // Exactly one row is saved for the match: result 1, the peer's name and its MAC address.
        List<GameRecord> rows = ScoreStore.loadScores(new ArrayList<>());
        assertEquals(1, rows.size());
        GameRecord row = rows.get(0);
        assertEquals("1 Peer 00:11:22:33:44:55", row.getGameResult() + " " + row.getOpponentName() + " " + row.getOpponentMacAddress());
    }

    @Test
    public void invalidOpponentMoveEndsMatchAndClosesSocket() throws Exception {
        startGame();
        dropAndRead(0);
        send(gameSocket, move(-1, 0)); // onto our own stone
        assertMatchWonAndSocketClosed();
        // The illegal drop is not applied: cell 0 stays free in the shadow positions.
        assertFalse(model.getShadowPositions().get(0).isOccupied());
    }

    @Test
    public void careerScreenTotalsSavedResults() {
        // Results 1, 2, 0, 1 total 4 games: the two 1s count as wins, the 2 as a loss and the 0 as
        // a tie, giving 4 2 1 1.
        for (int result : new int[]{1, 2, 0, 1}) {
            GameRecord record = new GameRecord();
            record.setOpponentName("Bob");
            record.setOpponentMacAddress("00:11:22:33:44:55");
            record.setGameResult(result);
            record.setGameResultString("r" + result);
            ScoreStore.saveScore(record);
        }
        BluetoothCareerActivity career = Robolectric.buildActivity(BluetoothCareerActivity.class).setup().get();
        assertEquals("4 2 1 1", text(career, R.id.tv_total_games) + " " + text(career, R.id.tv_win_count)
                + " " + text(career, R.id.tv_loose_count) + " " + text(career, R.id.tv_tie_count));
        ListView list = career.findViewById(R.id.score_list);
        // The list holds one entry more than the four saved records; position 3 shows the third
        // saved record, result 0, as GAME DRAW with its result string r0 as the remark.
        assertEquals(5, list.getAdapter().getCount());
        View draw = list.getAdapter().getView(3, null, list);
        assertEquals("GAME DRAW r0", text(draw, R.id.tv_result) + " " + text(draw, R.id.tv_remark));
    }

    private static BluetoothActivity lobby() {
        return Robolectric.buildActivity(BluetoothActivity.class).setup().get();
    }

    /** Clicks create_group and connects a joiner device to the socket HostTask listens on. */
    private BluetoothSocket hostAndConnect(BluetoothActivity lobby, String joinerName) throws Exception {
        lobby.findViewById(R.id.create_group).performClick();
        waitFor(() -> lobby.serverSocket != null);
        // The new device connects to the lobby's listening socket, and the shadow returns the end
        // of that connection the test uses as the joiner.
        return shadowOf(lobby.serverSocket).deviceConnected(device("00:11:22:33:44:55", joinerName));
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Bonded by default, so a test needing pairing resets the state itself.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /** A BLUETOOTH game over a connected socket, this side moving first, past the round overlay. */
    private void startGame() throws Exception {
        // A server socket of the test's own, used to get an already-connected socket for the game;
        // accept takes the connection just made.
        BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord("t", UUID.randomUUID());
        gameSocket = shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Peer"));
        server.accept();
        // Stored before the activity is built, so the Bluetooth game finds its socket in place.
        AppState.bluetoothSocket = gameSocket;
        Intent intent = new Intent(app, GamePlayActivity.class).putExtra("game_mode", 4)
                .putExtra("user_position", 0).putExtra("player_two_name", "Peer");
        game = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        model = GameDriver.state(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    /**
     * Opens a declared field for reflection; setUp uses it to reset the static
     * DatabaseHelper.instance, passing null as owner.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Taps a free cell and checks the drop went out as MOVE_CALL {count -1, index cell}. */
    private void dropAndRead(int cell) throws Exception {
        GameDriver.touch(game, cell, cell);
        // The tap places the stone on this side's board as well as sending it.
        assertTrue(model.getBoardPositions().get(cell).isOccupied());
        GameMessage sent = read(gameSocket);
        assertEquals(MOVE + " -1 " + cell, sent.getType().getId() + " " + sent.getCount() + " " + sent.getIndex());
    }

    /**
     * Waits for the app to close its socket, then lets the end-of-round delay run so the result
     * screen is up.
     */
    private void assertMatchWonAndSocketClosed() throws Exception {
        waitFor(() -> !gameSocket.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // endRound's delay
        assertTrue(model.isGameOver());
        assertEquals("Congratulations you won...", text(game, R.id.result_text));
    }

    private static String text(Object root, int id) {
        // Looks the id up under a View or under an Activity.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static GameMessage.GameMessageBuilder hello(String name, String label) {
        // A FIRST_CALL hello with flag set, extra 11, name as data and the given label; callers
        // add a priority or change its type.
        return new GameMessage.GameMessageBuilder().setType(FIRST).setFlag(true).setExtra("11").setData(name).setLabel(label);
    }

    private static GameMessage.GameMessageBuilder move(int from, int to) {
        return new GameMessage.GameMessageBuilder().setType(MOVE).setCount(from).setIndex(to);
    }

    /**
     * The feeder is the socket's incoming side, so these bytes are what the app reads as the
     * peer's message.
     */
    private static void send(BluetoothSocket socket, GameMessage.GameMessageBuilder message) throws Exception {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(new Gson().toJson(message.build()).getBytes("UTF-8"));
        feeder.flush(); // wakes the reader now instead of at the pipe's 1 s poll
    }

    /** The next message the app wrote to the socket. */
    private static GameMessage read(BluetoothSocket socket) throws Exception {
        // The sink holds what the app wrote; all available bytes are parsed as one JSON message,
        // so each read must come before the app writes again or two messages would run together.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> sink.available() > 0);
        byte[] data = new byte[sink.available()];
        assertEquals(data.length, sink.read(data));
        return new Gson().fromJson(new String(data, "UTF-8"), GameMessage.class);
    }

    private static Intent gameIntent(BluetoothActivity lobby) {
        // Takes started activities in order until one is GamePlayActivity; the others are consumed
        // on the way, and null means no game was started.
        for (Intent next; (next = shadowOf(lobby).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith(".GamePlayActivity")) {
                return next;
            }
        }
        return null;
    }

    private static Intent waitForGame(BluetoothActivity lobby) throws Exception {
        // A one-element array lets the lambda pass out the intent it found.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = gameIntent(lobby)) != null);
        return found[0];
    }

    /**
     * A condition allowed to throw, so checks can read socket streams.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Lobby and game tasks run on real threads: run main-looper work and poll, up to 20 s. */
    private static void waitFor(Check condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each poll first runs pending main-looper tasks, so work posted from background
            // threads reaches the activity; polls are 50 ms apart.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.ok()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }
}
