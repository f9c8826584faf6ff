/*
 * Creates an RFCOMM socket for the Serial Port Profile UUID and connects it on this thread. On
 * success it passes the socket to manager.onDeviceConnected. On failure it closes the socket,
 * reports DISCONNECTED and sends an analytics failure. cancel can run from another thread at any
 * time. socket and cancelled are guarded by this object's monitor, so cancel can close a socket
 * that is still connecting, which unblocks connect. After cancel, neither success nor failure is
 * reported.
 */
package com.zalvidor.wave512.thinclient.bluetooth.threads;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus;
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the serial port (RFCOMM, SPP) connection to a classic Bluetooth PTT device, then hands the socket to the
 * manager. A failed connection reports the device as disconnected.
 */
public class BluetoothConnectingThread extends Thread {

    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final WAVEBluetoothManager manager;
    private final BluetoothDevice device;
    /**
     * Holds the socket only while it is connecting, so cancel can close it; cleared before
     * hand-off.
     */
    private BluetoothSocket socket;
    /**
     * Guarded by this object's monitor rather than volatile.
     */
    private boolean cancelled;

    public BluetoothConnectingThread(@NonNull WAVEBluetoothManager manager,
                                     @NonNull BluetoothDevice device) {
        super("BluetoothConnectingThread");
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // discovery slows the connection down
            adapter.cancelDiscovery();
        }
        BluetoothSocket connecting = null;
        try {
            connecting = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            // If cancel ran before the socket existed, it had nothing to close, so the socket is
            // closed here instead.
            synchronized (this) {
                if (cancelled) {
                    connecting.close();
                    return;
                }
                socket = connecting;
            }
            // Blocks; a close from cancel makes it throw IOException.
            connecting.connect();
        } catch (IOException e) {
            Log.e(e, "Bluetooth connection to " + device + " failed");
            // connecting is still null if creating the socket threw; close accepts null.
            close(connecting);
            synchronized (this) {
                // A failure caused by cancel is not reported as a disconnect.
                if (cancelled) {
                    return;
                }
            }
            manager.notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, device);
            manager.getAnalyticsManager().sendBluetoothDeviceFailure(
                    device.getName() != null ? device.getName() : device.getAddress());
            return;
        }
        // Clearing socket under the lock means a later cancel cannot close a socket the manager
        // now owns. A cancel that came first wins, and no hand-off happens.
        synchronized (this) {
            if (cancelled) {
                return;
            }
            socket = null;
        }
        manager.onDeviceConnected(connecting, device);
    }

    /**
     * Stops connecting. A connection already handed to the manager is the connected thread's to close.
     */
    public void cancel() {
        BluetoothSocket connecting;
        synchronized (this) {
            cancelled = true;
            connecting = socket;
        }
        close(connecting);
    }

    /**
     * Null is ignored, and a failed close is only logged.
     */
    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(e, "Closing a Bluetooth socket failed");
            }
        }
    }
}
