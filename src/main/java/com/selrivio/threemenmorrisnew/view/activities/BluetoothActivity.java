/*
 * Sets up a two-device Bluetooth match: one side hosts by waiting on an RFCOMM server socket, and
 * the other discovers nearby devices, bonds with one if needed, then connects. The two sides then
 * exchange three JSON-encoded FIRST_CALL GameMessages, each carrying a player name and the package
 * name as a label, and the joining side draws at random who plays first. On success the socket is
 * stored in AppState.bluetoothSocket and GamePlayActivity starts with this device's side and the
 * opponent's name. The flags listening, awaitingReply, cancelled and discovering are shared
 * between the UI thread and the two background tasks. A CountDownTimer bounds both hosting and
 * discovery, and pendingAction records which flow to resume after the user is asked to turn
 * Bluetooth on.
 */
package com.selrivio.threemenmorrisnew.view.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.AppState;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.Analytics;
import com.selrivio.threemenmorrisnew.common.BackgroundExecutor;
import com.selrivio.threemenmorrisnew.common.BluetoothHelper;
import com.selrivio.threemenmorrisnew.common.BoardType;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;
import com.selrivio.threemenmorrisnew.common.GameMessage;
import com.selrivio.threemenmorrisnew.common.GameMode;
import com.selrivio.threemenmorrisnew.common.Player;
import com.selrivio.threemenmorrisnew.common.UserDataStore;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Clicks, broadcasts and timer callbacks run on the UI thread, while ConnectTask and HostTask do
 * the blocking socket work on BackgroundExecutor.executor and read and write the same fields.
 */
public class BluetoothActivity extends Activity {
    private static String logTag = "BluetoothActivity";
    String playerName;
    String opponentName;
    private LayoutInflater inflater;
    RelativeLayout bluetoothLayout;
    RelativeLayout optionLayout;
    RelativeLayout joinRoomLayout;
    RelativeLayout createRoomLayout;
    RelativeLayout deviceListLayout;
    RelativeLayout nameEditLayout;
    TextView changeNameButton;
    TextView editNameButton;
    EditText nameEditText;
    ImageView editCloseButton;
    private AdView adView;
    /**
     * Side this device plays, set during the handshake either by ConnectTask's random draw or by
     * HostTask from the peer's priority, and passed to the game as user_position.
     */
    private Player playerSide;
    private RippleBackground createRipple;
    private RippleBackground joinRipple;
    /**
     * True while a discovery window is open; startTimer(2, ...) sets it, and the type 2 onFinish,
     * connectToDevice, the join close button and onResume clear it, and startDiscovery returns
     * early while it holds.
     */
    private boolean discovering;
    TextView createGroupButton;
    TextView joinGroupButton;
    TextView leaderboardButton;
    CountDownTimer timer;
    TextView warningText;
    BluetoothServerSocket serverSocket;
    BluetoothSocket connectedSocket;
    private InputStream inputStream;
    OutputStream outputStream;
    /**
     * Keeps HostTask's accept loop running; the timer, back press, close button and a new
     * connection clear it, each closing the server socket as well so a blocked accept returns.
     */
    boolean listening = false;
    /**
     * Keeps ConnectTask's reply read loop running; connectToDevice sets it, and the first
     * non-empty read, back press or either close button clears it.
     */
    boolean awaitingReply = false;
    /**
     * Device for which connectToDevice requested a bond; while it is set, the discovery receiver
     * watches its bond state and onResume restarts discovery so that receiver is registered again.
     */
    BluetoothDevice pendingBondDevice = null;
    /**
     * Flow to resume after the enable-Bluetooth prompt returns: 2 joins, 1 and 3 host, and 0 does
     * nothing.
     */
    int pendingAction = 0;
    /**
     * Last socket returned by accept in HostTask, copied into connectedSocket once non-null; the
     * hosting timeout sets it back to null.
     */
    BluetoothSocket acceptedSocket = null;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice selectedDevice;
    /**
     * Bonded devices keyed by address; a device listed here is connected directly, while any other
     * device is bonded first.
     */
    Map<String, BluetoothDevice> pairedDevices;
    /**
     * Addresses already listed in this discovery, used to skip devices reported more than once.
     */
    Map<String, BluetoothDevice> discoveredDevices;
    /**
     * Listed devices in arrival order, capped at eight entries; showDevice(null) redraws the list
     * from it.
     */
    ArrayList<BluetoothDevice> foundDevices;
    BluetoothHelper deviceProvider;
    BroadcastReceiver discoveryReceiver;
    /**
     * Set by back press and the host close button so that a HostTask whose accept still returns a
     * socket skips the handshake; both room buttons reset it.
     */
    boolean cancelled = false;

    /**
     * Adds a tappable row for the device and places it on a circle around joinRipple, with one
     * slot every 45 degrees chosen by how many rows already exist. Tapping the row calls
     * connectToDevice for that device.
     */
    private void addDeviceView(final BluetoothDevice device) {
        deviceListLayout.bringToFront();
        View deviceView = inflater.inflate(R.layout.device_view, null);
        TextView deviceText = (TextView) deviceView.findViewById(R.id.tv_device);
        deviceText.setText(device.getName());
        deviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToDevice(device);
            }
        });
        // Read before addView, so the first row takes slot 0 and the second takes slot 1;
        // resetDeviceList empties the layout, so the slots restart at 0.
        final int childCount = deviceListLayout.getChildCount();
        deviceListLayout.addView(deviceView);
        deviceView.setX(4);
        // Positioning waits for post so the row has been measured and getWidth and getHeight
        // return real sizes; the row is made visible only after it has been moved.
        deviceView.post(new Runnable() {
            @Override
            public void run() {
                // The circle's center lies half the ripple's width across and the ripple's Y plus
                // half its height down, and its radius is half the ripple's width.
                float cx = joinRipple.getWidth() / 2;
                float cy = joinRipple.getY() + (joinRipple.getHeight() / 2);
                // Example: the third row has childCount 2, so the angle is 90; for a 600 by 600
                // ripple at Y 100, the point is (300, 400 + 300) = (300, 700), the bottom of the
                // circle, since screen Y grows downward.
                int angle = ((childCount * 45) % 360);
                int x = (int) (cx + (joinRipple.getWidth() / 2) * Math.cos(Math.toRadians(angle)));
                int y = (int) (cy + (joinRipple.getWidth() / 2) * Math.sin(Math.toRadians(angle)));
                // Each case shifts the row inward from its point on the circle: at 0 the row's
                // right edge meets the point, at 180 its left edge, at 90 its bottom edge and at
                // 270 its top edge, while the diagonals move it by three quarters or one quarter
                // of its size.
                switch (angle) {
                    case 0: {
                        x = x - deviceView.getWidth();
                        y = y - (deviceView.getHeight() / 2);
                        break;
                    }
                    case 45: {
                        x = x - (deviceView.getWidth() * 3) / 4;
                        y = y - (deviceView.getHeight() * 3) / 4;
                        break;
                    }
                    case 135: {
                        x = x - (deviceView.getWidth()) / 4;
                        y = y - (deviceView.getHeight() * 3) / 4;
                        break;
                    }
                    case 180: {
                        y = y - (deviceView.getHeight()) / 2;
                        break;
                    }
                    case 225: {
                        x = x - deviceView.getWidth() / 4;
                        y = y - deviceView.getHeight() / 4;
                        break;
                    }
                    case 270: {
                        x = x - deviceView.getWidth() / 2;
                        deviceView.setX(x);
                        deviceView.setY(y);
                        deviceView.setVisibility(View.VISIBLE);
                        return;
                    }
                    case 315: {
                        x = x - (deviceView.getWidth() * 3) / 4;
                        y = y - deviceView.getHeight() / 4;
                        break;
                    }
                    case 90: {
                        x = x - deviceView.getWidth() / 2;
                        y = y - deviceView.getHeight();
                        break;
                    }
                    default: {
                        deviceView.setX(x);
                        deviceView.setY(y);
                        deviceView.setVisibility(View.VISIBLE);
                        return;
                    }

                }

                deviceView.setX(x);
                deviceView.setY(y);
                deviceView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the live game socket: the host's accepted socket if there is one, otherwise the
     * socket in AppState.bluetoothSocket. It does nothing when both are null and only logs a
     * failed close.
     */
    private void closeSocket() {
        BluetoothSocket socket;
        try {
            if (connectedSocket != null) {
                socket = connectedSocket;
            } else if (AppState.bluetoothSocket != null) {
                socket = AppState.bluetoothSocket;
            } else {
                return;
            }
            socket.close();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * Closes the host's listening socket, which also ends an accept that is still waiting.
     */
    private void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * Opens BluetoothCareerActivity; a failed launch is only logged.
     */
    private void openLeaderboard() {
        try {
            Intent intent = new Intent(this, BluetoothCareerActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * Swaps the lobby for the name editor, filled with the current name.
     */
    private void showNameEditor() {
        try {
            nameEditLayout.setVisibility(View.VISIBLE);
            bluetoothLayout.setVisibility(View.GONE);
            nameEditText.setText(playerName);
            // The listeners are reassigned each time the editor opens, replacing the previous
            // ones. An empty or missing entry keeps the current name, while a new name also
            // becomes the adapter's Bluetooth name, which nearby devices see during discovery, and
            // is stored through UserDataStore.
            editNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nameEditText.getText() != null && !nameEditText.getText().toString().equals("")) {
                        playerName = nameEditText.getText().toString();
                        bluetoothAdapter.setName(playerName);
                        UserDataStore.setUserName(BluetoothActivity.this,playerName);
                    }
                    nameEditLayout.setVisibility(View.GONE);
                    bluetoothLayout.setVisibility(View.VISIBLE);
                }
            });
            editCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nameEditLayout.setVisibility(View.GONE);
                    bluetoothLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * Clears the drawn rows and the discovery bookkeeping and forgets any pending bond, so the
     * next list starts at slot 0 with no repeats carried over; pairedDevices is kept.
     */
    private void resetDeviceList() {
        deviceListLayout.removeAllViews();
        discoveredDevices = new HashMap<>();
        foundDevices = new ArrayList<>();
        pendingBondDevice = null;
    }

    /**
     * Runs on the UI thread once a handshake succeeds, after the socket is already in
     * AppState.bluetoothSocket. It first restores the option screen and clears the device list, so
     * this screen is ready when the game activity returns.
     */
    private void startGame() {

        optionLayout.setVisibility(View.VISIBLE);
        createRoomLayout.setVisibility(View.GONE);
        createRipple.stopRippleAnimation();
        joinRoomLayout.setVisibility(View.GONE);
        joinRipple.stopRippleAnimation();
        resetDeviceList();
        // The opponent's name and this device's side come from the handshake, and beating_points
        // starts at 0.
        Intent intent = new Intent(BluetoothActivity.this, GamePlayActivity.class);
        intent.putExtra("game_mode", GameMode.BLUETOOTH.getId());
        intent.putExtra("game_type", BoardType.TYPE_TWO.getId());
        intent.putExtra("TOSS_ENABLED", true);
        intent.putExtra("user_position", playerSide.getId());
        intent.putExtra("player_two_name", opponentName);
        intent.putExtra("beating_points", 0);
        startActivity(intent);
        Analytics.logCategoryEvent(BluetoothActivity.this, "BluetoothGameStarted", "BluetoothGameStarted", "BluetoothGameStarted");
    }

    /**
     * Stops the held timer so its onFinish does not run; HostTask calls this from its background
     * thread once accept has returned.
     */
    public void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * Starts a countdown of totalTime milliseconds whose only work is done in onFinish. Type 1
     * bounds hosting and type 2 bounds discovery, and type 2 also marks discovery as open at once.
     * Only the newest timer is kept in timer, so cancelTimer reaches only that one.
     */
    public void startTimer(final int timerType, long totalTime) {
        if (timerType == 2) {
            discovering = true;
        }
        timer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // Hosting timed out: clearing listening and closing the server socket makes
                    // HostTask's accept throw, so the task ends and its onPostExecute shows the
                    // options.
                    if (timerType == 1) {
                        listening = false;
                        awaitingReply = false;
                        acceptedSocket = null;
                        closeServerSocket();
                        joinRoomLayout.setVisibility(View.GONE);
                        createRipple.stopRippleAnimation();
                        createRipple.stopRippleAnimation();
                        resetDeviceList();
                        createRoomLayout.setVisibility(View.GONE);
                        optionLayout.setVisibility(View.VISIBLE);
                    } else if (timerType == 2) {
                        // Discovery window ended: startDiscovery may run again, and no more found
                        // devices are listed because the receiver is removed.
                        discovering = false;
                        if (discoveryReceiver != null) {
                            unregisterReceiver(discoveryReceiver);
                            discoveryReceiver = null;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(logTag, e);
                }
            }
        }.start();
    }

    public void connectToDevice(BluetoothDevice device) {
        // Device updates stop once a device is chosen, and setting awaitingReply arms
        // ConnectTask's read loop.
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
        discovering = false;
        awaitingReply = true;
        if (pairedDevices == null) {
            pairedDevices = new HashMap<>();
        }
        // A device that is already bonded but was not in the list loaded by the join button is
        // added here, so it connects directly.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !pairedDevices.containsKey(device.getAddress())) {
            pairedDevices.put(device.getAddress(), device);
        }
        // Known device: connect on the background executor.
        if (pairedDevices != null && pairedDevices.containsKey(device.getAddress())) {
            selectedDevice = device;
            new ConnectTask().executeOnExecutor(BackgroundExecutor.executor);
            pendingBondDevice = null;
        } else {
            // Unbonded device: request a bond through the hidden createBond method via reflection.
            // A false return or any reflection failure clears the pending device. On success the
            // bond result arrives as a broadcast; because the receiver was just unregistered,
            // onResume restarts discovery while pendingBondDevice is set, so the receiver can hear
            // it.
            pendingBondDevice = device;
            try {
                Method method = device.getClass().getMethod("createBond", (Class[]) null);
                boolean result = (boolean) method.invoke(device, (Object[]) null);
                if (!result) {
                    pendingBondDevice = null;
                }
            } catch (NoSuchMethodException e) {
                ErrorLogger.logError(logTag, e);
                pendingBondDevice = null;
            } catch (InvocationTargetException e) {
                ErrorLogger.logError(logTag, e);
                pendingBondDevice = null;
            } catch (IllegalAccessException e) {
                ErrorLogger.logError(logTag, e);
                pendingBondDevice = null;
            }
        }
    }

    /**
     * Opens a 30 second discovery window, starts the adapter's scan and registers a receiver that
     * lists new devices and completes pending bonds. A call made while the window is still open
     * does nothing.
     */
    public void startDiscovery() {
        try {
            if (discovering) {
                return;
            }
            // The timer starts first, so discovering is already true before the scan begins.
            startTimer(2, 30000);
            bluetoothAdapter.startDiscovery();
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A bond event for the device we are bonding with: once bonded it connects
                        // at once. A failed bond (BOND_NONE) clears the pending device, while
                        // BOND_BONDING keeps waiting for the bonded event.
                        if (pendingBondDevice != null && pendingBondDevice.getAddress().equals(device.getAddress())) {
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                pairedDevices.put(device.getAddress(), device);
                                connectToDevice(device);
                                return;
                            } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                pendingBondDevice = null;
                            }
                        }
                        // A bond change of any device is handled like a find, so that device is
                        // listed too; discovery-finished broadcasts match neither action, so
                        // nothing is listed for them.
                        if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            if (discoveredDevices == null) {
                                discoveredDevices = new HashMap<>();
                            }
                            if (foundDevices == null) {
                                foundDevices = new ArrayList<>();
                            }
                            // Caps the list at eight devices: a size of 7 still adds one more, and
                            // a size of 8 returns. Eight matches the eight 45 degree slots in
                            // addDeviceView.
                            if (foundDevices.size() > 7) {
                                return;
                            }

                            // Keyed by address, so the same device reported again is neither stored
                            // nor shown twice.
                            boolean newDevice = !discoveredDevices.containsKey(device.getAddress());
                            if (newDevice) {
                                foundDevices.add(device);
                                discoveredDevices.put(device.getAddress(), device);
                            }
                            // Rows are drawn only while the join screen is showing; otherwise the
                            // receiver removes itself.
                            if (joinRoomLayout.getVisibility() == View.VISIBLE) {
                                if (newDevice) {
                                    showDevice(device);
                                }
                            } else if (discoveryReceiver != null) {
                                unregisterReceiver(discoveryReceiver);
                                discoveryReceiver = null;
                            }
                        }

                    } catch (Exception e) {
                        ErrorLogger.logError(logTag, e);
                    }
                }
            };


// Register for broadcasts when a device is discoveredd
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // Bond state changes must be received so that a bond requested by connectToDevice can
            // lead to a connection.
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(discoveryReceiver, filter);
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    /**
     * A device adds one row; null redraws every device in foundDevices, starting again from slot
     * 0.
     */
    public void showDevice(BluetoothDevice device) {
        if (device != null) {
            addDeviceView(device);
        } else {
            deviceListLayout.removeAllViews();
            if (foundDevices != null && foundDevices.size() > 0) {
                for (BluetoothDevice foundDevice : foundDevices) {
                    addDeviceView(foundDevice);
                }
            }
        }
    }

    /**
     * Keeps the display awake on this screen; it is set once in onCreate and cleared in onStop.
     */
    void keepScreenOn() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
    }

    void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Joining side: connects to selectedDevice, sends a hello, reads the host's reply, draws who
     * plays first and sends the result back. Only connected is read afterwards, by onPostExecute.
     */
    public class ConnectTask extends AsyncTask<Integer, Void, Integer> {
        boolean connected = false;
        boolean pending = true;

        /**
         * Switches to the waiting screen, which reuses the create-room layout and ripple, and
         * stops listing devices.
         */
        @Override
        public void onPreExecute() {
            try {
                joinRipple.stopRippleAnimation();
                createRipple.startRippleAnimation();
                createRoomLayout.setVisibility(View.VISIBLE);
                joinRoomLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.GONE);
                resetDeviceList();
                if (discoveryReceiver != null) {
                    unregisterReceiver(discoveryReceiver);
                    discoveryReceiver = null;
                }
            } catch (Exception e) {
                ErrorLogger.logError(logTag, e);
            }
        }

        @SuppressLint("NewApi")
        protected Integer doInBackground(Integer... params) {
            BluetoothSocket socket = null;
            try {
                // The UUID must match the one HostTask listens on, so both sides reach the same
                // service record; connect blocks until the host accepts or the attempt fails.
                socket = selectedDevice.createRfcommSocketToServiceRecord(UUID.fromString("15800f58-5ffe-11e4-aa15-123b93f75cba"));

                socket.connect();

                inputStream = socket.getInputStream();

                outputStream = socket.getOutputStream();
                // The hello carries this player's name, extra 11, flag true and the package name
                // as the label; the host checks its type and label.
                GameMessage message = new GameMessage.GameMessageBuilder().setData(playerName)
                        .setExtra("11").setType(GameMessage.MessageType.FIRST_CALL.getId())
                        .setFlag(true).setLabel(getPackageName()).build();
                outputStream.write(new Gson().toJson(message).getBytes());
                byte[] data = new byte[1024];
                int inputSize = 0;
                // Blocks on read until some bytes arrive, a read throws, or awaitingReply is
                // cleared between reads. The reply must arrive whole in a single read of at most
                // 1024 bytes, because only that chunk is parsed.
                while (awaitingReply) {
                    try {
                        inputSize = inputStream.read(data);
                        if (inputSize > 0) {
                            awaitingReply = false;
                        }
                    } catch (IOException e) {
                        ErrorLogger.logError(logTag, e);
                        break;
                    }
                }
                // Copies exactly inputSize bytes, so no stale tail of the 1024 byte buffer is
                // decoded.
                if (inputSize > 0) {
                    byte[] receivedBytes = new byte[inputSize];
                    for (int i = 0; i < inputSize; i++) {
                        receivedBytes[i] = data[i];
                    }
                    String reply = new String(receivedBytes, "UTF-8");
                    Gson gson = new Gson();
                    GameMessage messageData = gson.fromJson(reply, GameMessage.class);
                    // Rejects anything that is not a flagged FIRST_CALL labelled with this same
                    // package; returning here leaves connected false, so the finally block closes
                    // the socket.
                    if (messageData == null || messageData.getType() != GameMessage.MessageType.FIRST_CALL || !messageData.isFlag() || !getPackageName().equals(messageData.getLabel())) {
                        return null;
                    }
                    GameMessage messageReply = new GameMessage.GameMessageBuilder().setExtra("11")
                            .setFlag(true).setType(GameMessage.MessageType.FIRST_CALL.getId()).setLabel(getPackageName()).build();
                    if (messageData.getExtra() != null) {
                        // When the host's reply has an extra, a coin toss runs: nextInt(100) gives
                        // 0 to 99, half of them even. For 42, this device becomes PLAYER_ONE and
                        // the reply tells the host it is PLAYER_TWO; for 17, the roles swap.
                        SecureRandom rand = new SecureRandom();
                        boolean first = rand.nextInt(100) % 2 == 0;
                        if (first) {
                            playerSide = Player.PLAYER_ONE;
                            messageReply.setPriority(Player.PLAYER_TWO.getId());
                        } else {
                            playerSide = Player.PLAYER_TWO;
                            messageReply.setPriority(Player.PLAYER_ONE.getId());
                        }
                    }
                    byte[] replyData = new Gson().toJson(messageReply).getBytes();
                    outputStream.write(replyData);
                    opponentName = messageData.getData();
                    connected = true;
                    pending = false;
                    // Success hands the socket to AppState.bluetoothSocket, and with connected
                    // true the finally block leaves it open for the game.
                    AppState.bluetoothSocket = socket;
                }
            } catch (IOException e) {
                ErrorLogger.logError(logTag, e);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, e);
            } finally {
                // Every unsuccessful path, including an exception, closes the socket this task
                // opened.
                if (!connected && socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        ErrorLogger.logError(logTag, e);
                    }
                }
            }
            return null;
        }

        /**
         * Back on the UI thread: hides the waiting screen, then either starts the game or returns
         * to the options.
         */
        protected void onPostExecute(final Integer result) {
            try {
                createRoomLayout.setVisibility(View.GONE);
                createRipple.stopRippleAnimation();
                if (connected) {
                    startGame();
                } else {
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logError(logTag, e);
            }

        }
    }

    /**
     * Hosting side: makes the device discoverable, waits for one peer on an RFCOMM server socket,
     * answers the joiner's hello, then waits for its toss result. joined becomes true only after
     * all three messages pass their checks.
     */
    public class HostTask extends AsyncTask<Integer, Void, Integer> {
        boolean joined = false;

        /**
         * Shows the waiting ripple and starts the hosting timeout before the blocking work begins.
         */
        @Override
        public void onPreExecute() {
            createRoomLayout.setVisibility(View.VISIBLE);
            createRipple.startRippleAnimation();
            // Asks the user to make this device visible to scanning devices, so joiners can find
            // it.
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120000);
            startActivity(discoverableIntent);
            // Timer type 1 ends hosting after 2 minutes by clearing listening and closing the
            // server socket, which makes a blocked accept() fail.
            startTimer(1, 120000);
        }

        protected Integer doInBackground(Integer... params) {
            try {
                listening = true;
                // Listens under the same UUID that ConnectTask connects to.
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Example Games-board game", UUID.fromString("15800f58-5ffe-11e4-aa15-123b93f75cba"));
                boolean hostConnected = false;
                // accept blocks; closing serverSocket from the timer, back press or close button
                // makes it throw, and the outer catch then ends the task.
                while (listening) {
                    acceptedSocket = serverSocket.accept();
                    if (acceptedSocket != null) {
                        // The first accepted peer ends listening, and the server socket is closed
                        // so no second peer can join.
                        listening = false;
                        connectedSocket = acceptedSocket;
                        serverSocket.close();
                        hostConnected = true;
                    }
                }
                // A peer has connected, so the hosting timeout is no longer needed.
                cancelTimer();
                // cancelled covers the case where the user left after accept had already returned
                // a socket; no handshake runs then, and onPostExecute closes the socket.
                if (hostConnected && !cancelled) {
                    inputStream = connectedSocket.getInputStream();

                    outputStream = connectedSocket.getOutputStream();
                    // Published before the handshake; if the handshake fails, onPostExecute closes
                    // it through closeSocket.
                    AppState.bluetoothSocket = connectedSocket;
                    byte[] data = new byte[1024];
                    int inputSize = 0;
                    boolean wait = true;
                    // The same single-read rule as in ConnectTask applies: the joiner's hello must
                    // fit in one read of up to 1024 bytes.
                    while (wait) {
                        try {
                            inputSize = inputStream.read(data);
                            if (inputSize > 0) {
                                wait = false;
                            }
                        } catch (IOException e) {
                            ErrorLogger.logError(logTag, e);
                            break;
                        }
                    }
                    if (inputSize > 0) {
                        byte[] receivedBytes = new byte[inputSize];
                        for (int i = 0; i < inputSize; i++) {
                            receivedBytes[i] = data[i];
                        }
                        String reply = new String(receivedBytes, "UTF-8");
                        Gson gson = new Gson();
                        GameMessage messageData = gson.fromJson(reply, GameMessage.class);
                        // The hello must be a FIRST_CALL labelled with this package; a missing
                        // label throws and lands in the outer catch, leaving joined false.
                        if (messageData == null || messageData.getType() != GameMessage.MessageType.FIRST_CALL ||
                                !messageData.getLabel().equals(getPackageName())) {
                            return null;
                        }
                        // The side taken from the hello's priority is provisional, and the toss
                        // reply read below sets the final side.
                        playerSide = Player.fromId(messageData.getPriority());
                        opponentName = messageData.getData();
                        // The reply gives the joiner this host's name and sets extra, which lets
                        // the joiner run the toss.
                        GameMessage replyMessage = new GameMessage.GameMessageBuilder()
                                .setType(GameMessage.MessageType.FIRST_CALL.getId())
                                .setFlag(true).setExtra("11").setData(playerName).setLabel(getPackageName()).build();
                        byte[] replyData = new Gson().toJson(replyMessage).getBytes();
                        try {
                            outputStream.write(replyData);
                            wait = true;
                            // Waits for the joiner's toss result in the same way.
                            while (wait) {
                                try {
                                    inputSize = inputStream.read(data);
                                    if (inputSize > 0) {
                                        wait = false;
                                    }
                                } catch (IOException e) {
                                    ErrorLogger.logError(logTag, e);
                                    break;
                                }
                            }
                            if (inputSize > 0) {
                                byte[] tossBytes = new byte[inputSize];
                                for (int j = 0; j < inputSize; j++) {
                                    tossBytes[j] = data[j];
                                }
                                String messageText = new String(tossBytes, "UTF-8");
                                GameMessage tossReply = gson.fromJson(messageText, GameMessage.class);
                                // The toss result must also be flagged; only then does the host
                                // take the side the joiner assigned to it.
                                if (tossReply == null || !tossReply.isFlag() || tossReply.getType() != GameMessage.MessageType.FIRST_CALL ||
                                        !tossReply.getLabel().equals(getPackageName())) {
                                    return null;
                                }
                                joined = true;
                                playerSide = Player.fromId(tossReply.getPriority());
                            }

                        } catch (IOException e) {
                            ErrorLogger.logError(logTag, e);
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure, including an accept aborted by a closed server socket, ends
                // listening and leaves joined false.
                ErrorLogger.logError(logTag, e);
                listening = false;
            }
            return null;
        }

        /**
         * Ends hosting on the UI thread: starts the game after a full handshake, or else closes
         * any accepted socket and returns to the options.
         */
        protected void onPostExecute(final Integer result) {
            try {
                createRipple.stopRippleAnimation();
                createRoomLayout.setVisibility(View.GONE);
                if (joined) {
                    startGame();
                } else {
                    // A peer that connected but did not finish the handshake is let go.
                    closeSocket();
                    optionLayout.setVisibility(View.VISIBLE);
                    createRoomLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.logError(logTag, e);
            }

            // Runs after both branches, so the options are showing when the user comes back from
            // the game.
            optionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the result of the enable-Bluetooth prompt. requestCode is not checked; pendingAction
     * picks the flow, and a declined prompt returns and leaves the option screen showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingAction == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            optionLayout.setVisibility(View.GONE);
            new HostTask().executeOnExecutor(BackgroundExecutor.executor);
        } else if (pendingAction == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Join flow after enabling: unlike the join button, this path does not load bonded
            // devices into pairedDevices, so connectToDevice recognises them only through their
            // bond state.
            optionLayout.setVisibility(View.GONE);
            joinRoomLayout.setVisibility(View.VISIBLE);
            joinRipple.startRippleAnimation();
            foundDevices = new ArrayList<>();
            startDiscovery();
        } else if (pendingAction == 3) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            optionLayout.setVisibility(View.GONE);
            new HostTask().executeOnExecutor(BackgroundExecutor.executor);
        }

    }


    /**
     * Stops hosting and any reply wait before finishing: cancelled keeps a HostTask from using a
     * late accept, and closing the server socket ends a blocked accept.
     */
    @Override
    public void onBackPressed() {
        cancelled = true;
        listening = false;
        awaitingReply = false;
        closeServerSocket();
        finish();
    }

    /**
     * Binds the views, chooses the player's name and wires the create, join, close and leaderboard
     * buttons; blocking work starts only from those buttons or from onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beating);
        Analytics.logEvent(BluetoothActivity.this, "BluetoothModeScreen");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adView = (AdView) findViewById(R.id.adView);
        bluetoothLayout = (RelativeLayout) findViewById(R.id.bluetooth_layout);
        joinRoomLayout = (RelativeLayout) findViewById(R.id.join_room_layout);
        changeNameButton = (TextView) findViewById(R.id.change_name);
        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameEditor();
            }
        });
        createRoomLayout = (RelativeLayout) findViewById(R.id.create_room_layout);
        deviceListLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_devices);
        nameEditLayout = (RelativeLayout) findViewById(R.id.rl_name_edit);
        nameEditText = (EditText) findViewById(R.id.et_name);
        // mutate gives this field its own drawable, so the tint does not change other views that
        // share the same background.
        Drawable nameBackground = nameEditText.getBackground();
        nameBackground = nameBackground.mutate();
        nameBackground.setColorFilter(getResources().getColor(R.color.button_color), PorterDuff.Mode.SRC_ATOP);
        editNameButton = (TextView) findViewById(R.id.tv_update);
        editCloseButton = (ImageView) findViewById(R.id.edit_close);
        createRipple = (RippleBackground) findViewById(R.id.rb_create);
        joinRipple = (RippleBackground) findViewById(R.id.rb_join);
        try {
            AppUtils.loadBannerAd(this, adView);
            inflater = getLayoutInflater();
            optionLayout = (RelativeLayout) findViewById(R.id.bluetooth_option_layout);
            createGroupButton = (TextView) findViewById(R.id.create_group);
            joinGroupButton = (TextView) findViewById(R.id.join_group);
            leaderboardButton = (TextView) findViewById(R.id.leaderboard);
            AppUtils.applyTextViewFont(createGroupButton, this);
            AppUtils.applyTextViewFont(changeNameButton, this);
            AppUtils.applyTextViewFont(leaderboardButton, this);
            AppUtils.applyTextViewFont(joinGroupButton, this);
            leaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLeaderboard();
                }
            });
            warningText = (TextView) findViewById(R.id.warnning);
            // A null default adapter means the device has no Bluetooth: both room buttons are
            // hidden and a warning is shown.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                createGroupButton.setVisibility(View.GONE);
                joinGroupButton.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
            } else {
                // Name fallback: the stored name first, then the adapter's Bluetooth name, then
                // the fixed text when that is also null.
                playerName = UserDataStore.getUserName(this);
                if (playerName == null || playerName.equals("")) {
                    playerName = bluetoothAdapter.getName();
                }
                if (playerName == null) {
                    playerName = "Not Available";
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, e);
        }
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any socket left from an earlier game and resets the device list and the
                // cancel flag before hosting again.
                closeSocket();
                resetDeviceList();
                cancelled = false;
                if (bluetoothAdapter.isEnabled()) {
                    optionLayout.setVisibility(View.GONE);
                    createRipple.startRippleAnimation();
                    new HostTask().executeOnExecutor(BackgroundExecutor.executor);
                }
                // Bluetooth is off: remember to host once the user enables it, and
                // onActivityResult continues the flow.
                if (!bluetoothAdapter.isEnabled()) {
                    pendingAction = 3;
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 1);
                }
                Analytics.logCategoryEvent(BluetoothActivity.this, "CreateRoomClick", "CreateRoomClick", "CreateRoomClick");
            }
        });
        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSocket();
                resetDeviceList();
                cancelled = false;
                deviceProvider = new BluetoothHelper(BluetoothActivity.this);
                if (bluetoothAdapter.isEnabled()) {
                    try {
                        optionLayout.setVisibility(View.GONE);
                        joinRoomLayout.setVisibility(View.VISIBLE);
                        joinRipple.startRippleAnimation();
                        // Bonded devices are keyed by address, so tapping one of them connects
                        // without a bond request.
                        Set<BluetoothDevice> bondedDevices = deviceProvider.getPairedDevices();
                        if (bondedDevices != null) {
                            pairedDevices = new HashMap<>();
                            for (BluetoothDevice device : bondedDevices) {
                                pairedDevices.put(device.getAddress(), device);
                            }
                        }
                        foundDevices = new ArrayList<>();
                        startDiscovery();
                    } catch (Exception e) {
                        ErrorLogger.logError(logTag, e);
                    }
                }
                if (!bluetoothAdapter.isEnabled()) {
                    pendingAction = 2;
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 1);
                }
                Analytics.logCategoryEvent(BluetoothActivity.this, "JoinRoomClick", "JoinRoomClick", "JoinRoomClick");
            }
        });
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels hosting: cancelled stops a late accept from being used, closing the
                // server socket aborts a blocked accept, and cancelling the timer keeps its type 1
                // onFinish from running later.
                cancelled = true;
                listening = false;
                awaitingReply = false;
                closeServerSocket();
                createRipple.stopRippleAnimation();
                createRoomLayout.setVisibility(View.GONE);
                optionLayout.setVisibility(View.VISIBLE);
                cancelTimer();
            }
        });
        findViewById(R.id.join_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listening = false;
                awaitingReply = false;
                joinRoomLayout.setVisibility(View.GONE);
                joinRipple.stopRippleAnimation();
                resetDeviceList();
                // Stops the adapter scan that startDiscovery began.
                bluetoothAdapter.cancelDiscovery();
                optionLayout.setVisibility(View.VISIBLE);
                cancelTimer();
                // The cancelled timer's onFinish never runs, so the discovery window ends here.
                discovering = false;
                if (discoveryReceiver != null) {
                    unregisterReceiver(discoveryReceiver);
                    discoveryReceiver = null;
                }
            }
        });
        keepScreenOn();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The receiver is unregistered while the activity is paused; onResume registers it again
     * through startDiscovery, but only when a bond is pending.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
                discoveryReceiver = null;
            } catch (Exception e) {
                ErrorLogger.logError(logTag, e);
            }
        }
        super.onPause();
    }

    /**
     * A pending bond means connectToDevice or onPause removed the receiver. discovering is cleared
     * so startDiscovery passes its guard, registers the receiver again and opens a new 30 second
     * window.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (pendingBondDevice != null) {
            discovering = false;
            startDiscovery();
        }
    }

    /**
     * Lets the screen turn off once this activity is no longer visible, for example while the game
     * activity runs.
     */
    @Override
    public void onStop() {
        allowScreenOff();
        super.onStop();
    }
}
