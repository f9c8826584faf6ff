package com.zalvidor.wave512.thinclient.bluetooth.constants;

/**
 * Represents the possible Bluetooth connection statuses.
 */
public enum BluetoothStatus {
    /**
     * The Bluetooth is connected.
     */
    CONNECTED,

    /**
     * The Bluetooth is disconnected.
     */
    DISCONNECTED,

    /**
     * The Bluetooth device is in the process of connecting.
     */
    CONNECTING,

    /**
     * The bluetooth device is in the process of connecting, but the user needs to finish the pairing flow.
     */
    LEARNING,
}
