/*
 * Dispatches on the broadcast action. Discovery start, discovery finish and each found device go
 * to the current scan callbacks. A bond-state change is logged and reported; when the device
 * reaches bonded and is the one the manager is pairing with, the manager connects that device's
 * WAVE model. The callbacks are optional and may be replaced at any time, and actions other than
 * these four are ignored.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.Collections;

/**
 * Receives the classic Bluetooth discovery and bond broadcasts (registered through WAVEBluetoothScanner): passes
 * them to the scan callbacks, and connects the device being paired with once it is bonded.
 */
public class BluetoothClassicReceiver extends BroadcastReceiver {

    private final WAVEBluetoothManager manager;
    @Nullable
    private BluetoothScanCallbacks scanCallbacks;

    public BluetoothClassicReceiver(@NonNull WAVEBluetoothManager manager) {
        this.manager = manager;
    }

    public void setScanCallbacks(@Nullable BluetoothScanCallbacks scanCallbacks) {
        this.scanCallbacks = scanCallbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Read once into a local so that a concurrent setScanCallbacks(null) cannot clear it
        // between the null check and the call.
        BluetoothScanCallbacks callbacks = scanCallbacks;

        if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            if (callbacks != null) {
                callbacks.onScanningStarted();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (callbacks != null) {
                callbacks.onScanningStopped();
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null) {
            if (callbacks != null) {
                // Each found device is reported on its own, as a one-element list.
                callbacks.onDevicesFound(Collections.singletonList(device));
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && device != null) {
            // A missing bond-state extra reads as BOND_NONE, so it is reported but never triggers
            // the connect below.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            Log.d("Bluetooth bond state of " + device + " changed to " + state);
            if (callbacks != null) {
                callbacks.onBondedStateChange(device, state);
            }
            // Runs whether or not callbacks are set; states other than bonded, or a device not
            // being paired with, connect nothing.
            if (state == BluetoothDevice.BOND_BONDED && manager.isPairingWith(device)) {
                manager.connectDevice(manager.getWAVEDevice(device));
            }
        }
    }
}
