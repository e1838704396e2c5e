// Stand-in for the DantSu ESCPOS-ThermalPrinter-Android library, which no registry serves: only the members the app calls.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothPrintersConnections {

    /** @return a connection to the first bonded device of the default adapter, or null if there is none. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBondedDevices() may return null (no Bluetooth, or nothing bonded under Robolectric).
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) return null;
        return new BluetoothConnection(bonded.iterator().next());
    }
}
