/*
 * Forwards the devices that an Android Bluetooth LE scan reports to a replaceable listener. A
 * single result becomes a one-element list and a batch becomes a new list, so the listener is
 * always given a list. With no listener set, results are dropped. Scan failures are only logged.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes the devices a Bluetooth LE scan finds to the scan callbacks.
 */
public class BluetoothLEReceiver extends ScanCallback {

    @Nullable
    private BluetoothScanCallbacks scanCallbacks;

    public void setScanCallbacks(@Nullable BluetoothScanCallbacks scanCallbacks) {
        this.scanCallbacks = scanCallbacks;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // The field is read once, so the null check and the call use the same listener even if
        // setScanCallbacks runs in between.
        BluetoothScanCallbacks callbacks = scanCallbacks;
        if (callbacks != null) {
            callbacks.onDevicesFound(Collections.singletonList(result.getDevice()));
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        BluetoothScanCallbacks callbacks = scanCallbacks;
        if (callbacks != null) {
            // Devices keep the order of the results, and repeats are not removed.
            List<BluetoothDevice> devices = new ArrayList<>();
            for (ScanResult result : results) {
                devices.add(result.getDevice());
            }
            callbacks.onDevicesFound(devices);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Only logged: the listener is not told that the scan failed.
        Log.e("Bluetooth LE scan failed: " + errorCode);
    }
}
