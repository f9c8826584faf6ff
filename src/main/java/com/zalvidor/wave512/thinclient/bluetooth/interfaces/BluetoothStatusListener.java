package com.zalvidor.wave512.thinclient.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

import atak.core.NonNullAnnotation;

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
    void onStatusChanged(@NonNullAnnotation BluetoothStatus status, @NonNullAnnotation BluetoothDevice device);
}
