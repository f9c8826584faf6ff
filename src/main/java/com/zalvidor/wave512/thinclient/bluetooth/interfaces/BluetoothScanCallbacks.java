package com.zalvidor.wave512.thinclient.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Interface used to access Bluetooth endpoints.
 */
public interface BluetoothScanCallbacks {
    /**
     * Called when a state change has happened to a device.
     *
     * @param device the device that had a state has changed.
     * @param state  the new state.
     */
    void onBondedStateChange(@NonNull BluetoothDevice device, int state);

    /**
     * Called when devices are found.
     *
     * @param devices the new devices found.
     */
    void onDevicesFound(@NonNull List<BluetoothDevice> devices);

    /**
     * Called when scanning has started.
     */
    void onScanningStarted();

    /**
     * Called when scanning has stopped.
     */
    void onScanningStopped();
}
