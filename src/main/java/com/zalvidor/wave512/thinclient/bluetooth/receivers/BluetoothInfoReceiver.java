/*
 * Keeps an optional listener and the GATT connection set on it. After a connect it discovers
 * services and, when the battery service offers the level characteristic, reads it and reports the
 * first byte as an unsigned level. readSignalStrength asks the held connection for its RSSI, and
 * the answer is sorted into high, medium, low or unknown for the listener. Results that arrive
 * while no listener is set are dropped.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothSignalStrength;
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothInfoListener;

import java.util.UUID;

/**
 * Reads the signal strength (RSSI) and the battery level (the standard GATT battery service) of a connected
 * Bluetooth device, for its {@link BluetoothInfoListener}.
 */
public class BluetoothInfoReceiver extends BluetoothGattCallback {

    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Inclusive lower bounds in dBm: -60 and above is high, -80 to -61 is medium, and below -80 is
     * low; for example, -70 fails the first check, passes the second and gives MEDIUM.
     */
    private static final int RSSI_HIGH = -60;
    private static final int RSSI_MEDIUM = -80;

    @Nullable
    private BluetoothInfoListener callback;
    @Nullable
    private BluetoothGatt bluetoothGatt;

    public void setCallback(@Nullable BluetoothInfoListener callback) {
        this.callback = callback;
    }

    @Nullable
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(@Nullable BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void readSignalStrength() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            // Does nothing until setBluetoothGatt has been called; the reading arrives later in
            // onReadRemoteRssi.
            gatt.readRemoteRssi();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Uses the gatt passed in, whether or not it is the one held in bluetoothGatt.
            gatt.discoverServices();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(BATTERY_SERVICE_UUID);
        // A failed discovery, or a device without the battery service, ends here without telling
        // the listener.
        if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
            BluetoothGattCharacteristic level = service.getCharacteristic(BATTERY_LEVEL_UUID);
            if (level != null) {
                gatt.readCharacteristic(level);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BluetoothInfoListener listener = callback;
        byte[] value = characteristic.getValue();
        if (status == BluetoothGatt.GATT_SUCCESS && listener != null && BATTERY_LEVEL_UUID.equals(characteristic.getUuid())
                && value != null && value.length > 0) {
            // The mask turns the signed byte into 0 to 255: a raw byte of -1 reports 255, and 100
            // stays 100.
            listener.onBatteryLevelChanged(value[0] & 0xFF);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        BluetoothInfoListener listener = callback;
        if (listener == null) {
            return;
        }
        BluetoothSignalStrength strength;
        // A failed read is reported as UNKNOWN rather than skipped, whatever the rssi value.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            strength = BluetoothSignalStrength.UNKNOWN;
        } else if (rssi >= RSSI_HIGH) {
            strength = BluetoothSignalStrength.HIGH;
        } else if (rssi >= RSSI_MEDIUM) {
            strength = BluetoothSignalStrength.MEDIUM;
        } else {
            strength = BluetoothSignalStrength.LOW;
        }
        listener.onSignalStrengthChanged(strength);
    }
}
