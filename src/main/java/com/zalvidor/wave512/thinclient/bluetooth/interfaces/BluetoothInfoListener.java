package com.zalvidor.wave512.thinclient.bluetooth.interfaces;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothSignalStrength;

/**
 * Implement this interface to receive information about a connected bluetooth device.
 */
public interface BluetoothInfoListener {
    /**
     * Called when the connected device signal strength has changed. Not supported on all devices.
     *
     * @param strength the new strength indication
     */
    void onSignalStrengthChanged(@NonNull BluetoothSignalStrength strength);

    /**
     * Called when the connected device battery level has changed. Not supported on all devices.
     *
     * @param batteryLevel the new battery level to be hereby known as the percentage of battery remaining. Where 0 is empty and 100 is
     *                     fully charged.
     */
    void onBatteryLevelChanged(int batteryLevel);
}
