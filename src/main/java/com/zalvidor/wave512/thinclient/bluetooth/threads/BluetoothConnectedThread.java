/*
 * Reads what a connected socket sends on its own thread. It joins the chunks into lines split at
 * CR or LF, and hands each trimmed, non-blank line to manager.verifyReceivedData. The loop ends
 * only through an IOException, which includes end of stream. Unless cancel ran first, that is
 * handled as a lost connection: the manager stops its Bluetooth functions and a disconnect
 * notification is broadcast.
 */
package com.zalvidor.wave512.thinclient.bluetooth.threads;

import android.bluetooth.BluetoothSocket;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager;
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads what a connected classic Bluetooth PTT device sends (AT-style lines such as "+PTT=P" and "+PTT=R", or
 * "#p" and "#r") and hands each line to the manager. A lost connection stops all Bluetooth functions.
 */
public class BluetoothConnectedThread extends Thread {

    private final WAVEBluetoothManager manager;
    private final BluetoothSocket socket;
    private final WAVEBluetoothDevice device;
    /**
     * Volatile because cancel runs on another thread and the reading thread checks it after read
     * fails.
     */
    private volatile boolean cancelled;

    public BluetoothConnectedThread(@NonNull WAVEBluetoothManager manager,
                                    @NonNull BluetoothSocket socket,
                                    @NonNull WAVEBluetoothDevice device) {
        super("BluetoothConnectedThread");
        this.manager = manager;
        this.socket = socket;
        this.device = device;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        StringBuilder pending = new StringBuilder();
        try {
            InputStream input = socket.getInputStream();
            while (true) {
                int read = input.read(buffer);
                // read returns -1 when the remote side closes; throwing sends that case down the
                // same lost-connection path.
                if (read < 0) {
                    throw new IOException("End of stream");
                }
                // A chunk can end mid-line, so text is kept in pending until a terminator arrives.
                pending.append(new String(buffer, 0, read, StandardCharsets.US_ASCII));
                // Example: pending "+PTT=P\r\n+PT" gives end 7 (the \n). complete is "+PTT=P\r"
                // and pending keeps "+PT" for the next read.
                int end = Math.max(pending.lastIndexOf("\r"), pending.lastIndexOf("\n"));
                if (end < 0) {
                    continue;
                }
                String complete = pending.substring(0, end);
                pending.delete(0, end + 1);
                // Splitting on runs of CR/LF can leave empty pieces, such as before a leading
                // terminator; those are skipped.
                for (String line : complete.split("[\r\n]+")) {
                    if (!line.trim().isEmpty()) {
                        manager.verifyReceivedData(line.trim());
                    }
                }
            }
        } catch (IOException e) {
            // Closing the socket in cancel makes the blocked read throw, and a deliberate close is
            // not reported as a loss.
            if (!cancelled) {
                Log.e(e, "Bluetooth connection to " + device + " lost");
                manager.stopAllWaveBluetoothRelatedFunction();
                WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothDisconnect();
            }
        }
    }

    public void cancel() {
        // Set before the close so the reading thread already sees it when its read fails.
        cancelled = true;
        try {
            socket.close();
        } catch (IOException e) {
            Log.w(e, "Closing the Bluetooth socket failed");
        }
    }
}
