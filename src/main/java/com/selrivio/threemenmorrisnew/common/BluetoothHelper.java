package com.selrivio.threemenmorrisnew.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

/**
 * Bluetooth manager.
 */

public class BluetoothHelper {

    Context context;
    BluetoothAdapter bluetoothAdapter;
    /**
     * getDefaultAdapter returns null on a device without Bluetooth; getPairedDevices then returns
     * null.
     */
    public BluetoothHelper(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
    }
}
