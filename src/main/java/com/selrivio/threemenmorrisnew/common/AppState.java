package com.selrivio.threemenmorrisnew.common;

import android.bluetooth.BluetoothSocket;

/**
 * App State holds the current context of our application, including connected devices.
 */
public class AppState {
    /**
     * Padded with spaces so the three labels take up the same width when displayed.
     */
    public static final String[] difficultyLabels = new String[]{"  EASY  ", " MEDIUM ", "  HARD  "};
    public static String deviceCode = "YOUR_APP_ID";
    public static boolean connected = false;
    /**
     * Global mutable connection state shared by all screens; it is not synchronized.
     */
    public static BluetoothSocket bluetoothSocket = null;
    public final static Object notificationPath = "/notification/";
}
