package com.zalvidor.wave512.thinclient.bluetooth.constants;

/**
 * Represents the possible Bluetooth signal strength.
 */
public enum BluetoothSignalStrength {
    /**
     * The Bluetooth signal strength is unknown.
     */
    UNKNOWN,

    /**
     * The Bluetooth signal strength is considered low.
     */
    LOW,

    /**
     * The Bluetooth signal strength is considered medium.
     */
    MEDIUM,

    /**
     * The Bluetooth signal strength is considered high.
     */
    HIGH
}
