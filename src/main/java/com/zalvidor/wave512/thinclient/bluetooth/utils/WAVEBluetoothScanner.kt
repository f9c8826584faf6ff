/*
 * Runs classic Bluetooth discovery on the default adapter and manages a broadcast receiver
 * supplied by the caller for discovery and bonding events. Callers register the receiver with
 * setFilters, start or stop discovery, and later call unregisterFilters.
 */
package com.zalvidor.wave512.thinclient.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import com.zalvidor.wave512.thinclient.sdk.logging.Log

class WAVEBluetoothScanner(private val context: Context) {
    /**
     * Null when the device has no Bluetooth adapter, and then both scan methods do nothing.
     */
    private val adapter: BluetoothAdapter?

    init {

        adapter = BluetoothAdapter.getDefaultAdapter()
    }

    private fun registerFilter(filter: IntentFilter, receiver: BroadcastReceiver) {
        context.registerReceiver(receiver, filter)
    }

    fun doBluetoothScanning() {
        if (adapter != null) {
            // Cancelling first means a repeated call restarts discovery instead of overlapping a
            // scan that is already running.
            stopBluetoothScanning()
            adapter.startDiscovery()
        }
    }

    fun setFilters(receiver: BroadcastReceiver) {
        val filter = IntentFilter()

        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)

        registerFilter(filter, receiver)
    }

    fun stopBluetoothScanning() {

        if (adapter != null && adapter.isDiscovering) {
            adapter.cancelDiscovery()
        }
    }

    fun unregisterFilters(receiver: BroadcastReceiver) {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Log.e("Bluetooth Scan Broadcast Receiver: " + e.message)
        }

        // The same receiver is registered again for bond-state changes only, so it still gets
        // bonding events after this call.
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        context.registerReceiver(receiver, filter)
    }
}
