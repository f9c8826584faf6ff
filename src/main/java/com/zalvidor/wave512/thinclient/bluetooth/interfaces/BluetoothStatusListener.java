package com.zalvidor.wave512.thinclient.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus;

/**
 * Implement this interface to receive information about a bluetooth status.
 */
public interface BluetoothStatusListener {
    /**
     * Called when the connected device status has changed.
     *
     * @param status the new status
     * @param device the device that was changed
     */
    void onStatusChanged(@NonNull BluetoothStatus status, @NonNull BluetoothDevice device);
}
