/*
 * Wraps the platform Bluetooth LE scanner and a single GATT client connection on behalf of
 * WAVEBluetoothManager. Scan results flow to a BluetoothLEReceiver that forwards them to
 * caller-supplied callbacks. connect opens a GATT client whose events go to a
 * BluetoothGattReceiver built with this instance, which lets those events call back into the read,
 * notification and disconnect methods here. Only one bluetoothGatt is held at a time, and every
 * characteristic or descriptor call acts on it.
 */
package com.zalvidor.wave512.thinclient.bluetooth.managers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context

import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.models.AbstractBTLEDevice
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothGattReceiver
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothLEReceiver
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class WAVEBluetoothLEManager(private val manager: WAVEBluetoothManager, private val context: Context)
    : EmergencyButtonPressManager.EmergencyButtonPressedListener {

    var currentBTLEDevice: AbstractBTLEDevice? = null

    /**
     * Created once and reused for every connectGatt call, so all connections report into the same
     * receiver.
     */
    private val gattCallback = BluetoothGattReceiver(manager, this)

    private val bluetoothLEReceiver = BluetoothLEReceiver()

    /**
     * Null on hardware without Bluetooth, so every method reaches the adapter only through a null
     * check or safe call.
     */
    private var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * May be null when built while Bluetooth is off, which is why startBluetoothLEScanning looks
     * it up again.
     */
    private var bluetoothLEScanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

    fun startBluetoothLEScanning(scanCallbacks: BluetoothScanCallbacks) {
        try {
            Log.i("Bluetooth LE Scanning Started")
            bluetoothLEReceiver.setScanCallbacks(scanCallbacks)
            // Retries the lookup so scanning can start after Bluetooth is turned on later, without
            // rebuilding this object.
            bluetoothLEScanner = bluetoothLEScanner ?: bluetoothAdapter?.bluetoothLeScanner
            bluetoothLEScanner?.startScan(bluetoothLEReceiver)
        } catch (ise: IllegalStateException) {
            // Bluetooth is off - we can't start scanning yet
        }
    }

    fun stopBluetoothLEScanning() {
        try {
            Log.i("Bluetooth LE Scanning Stopped")
            // The platform matches a scan to stop by its callback object, so this must be the same
            // receiver passed to startScan.
            bluetoothLEScanner?.stopScan(bluetoothLEReceiver)
        } catch (ise: java.lang.IllegalStateException) {
            // Bluetooth is off already so we have already stopped
        }
    }

    fun removeCallbacks() {
        // The receiver stays registered with the scanner, so results still arrive but are no
        // longer forwarded anywhere.
        bluetoothLEReceiver.setScanCallbacks(null)
    }

    fun connect(address: String) {
        if (!manager.isBluetoothAvailable)
            return

        bluetoothAdapter?.getRemoteDevice(address)?.let {
            // Close any open Bluetooth LE connections
            bluetoothGatt?.close()

            Log.d("Connecting to LE device: $it")
            // Passing false for autoConnect asks for a direct connection attempt rather than
            // waiting for the device to appear.
            bluetoothGatt = it.connectGatt(context, false, gattCallback)
        }
    }

    fun disconnect() {
        bluetoothAdapter ?: return
        // Keeps the bluetoothGatt reference, and the next connect closes it before opening a new
        // one.
        bluetoothGatt?.disconnect()
    }

    fun onDisconnected() {
        // Does nothing once currentBTLEDevice has been cleared, so a repeated disconnect event
        // does not stop manager functions twice.
        currentBTLEDevice?.device?.let {
            Log.d("LE device disconnected: $it")
            currentBTLEDevice?.resetDevice()
            currentBTLEDevice = null
            manager.stopAllWaveBluetoothRelatedFunction()
        }
    }

    fun deviceConnected(device: BluetoothDevice) {
        manager.onDeviceConnected(device)
    }

    @SuppressLint("MissingPermission")
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        bluetoothAdapter ?: return
        bluetoothGatt?.readCharacteristic(characteristic)
    }

    @SuppressLint("MissingPermission")
    fun writeDescriptorForNotification(descriptor: BluetoothGattDescriptor) {
        // writeDescriptor sends the descriptor's stored value, so this value must be set before
        // that call.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        bluetoothGatt?.writeDescriptor(descriptor)
    }

    @SuppressLint("MissingPermission")
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        bluetoothAdapter ?: return
        // This only changes local delivery, and the remote side also needs the notification
        // descriptor written.
        bluetoothGatt?.setCharacteristicNotification(characteristic, enabled)
    }

    val getConnectedLEDevices: MutableSet<BluetoothDevice>
        get() {
            // A new set is built on each read, so duplicates collapse and the result is empty if
            // the system service is unavailable.
            val devices = hashSetOf<BluetoothDevice>()
            val bluetoothManager: BluetoothManager? = context.getSystemService(
                Context.BLUETOOTH_SERVICE
            ) as BluetoothManager?
            devices.addAll(
                bluetoothManager?.getConnectedDevices(
                    BluetoothProfile.GATT
                ) ?: listOf()
            )
            return devices
        }

    override fun onEmergencyButtonPress() {
        manager.onEmergencyButtonPress()
    }

    fun onChannelSelectButtonPress(manualPress: Boolean) {
        manager.onChannelSelectButtonPress(manualPress)
    }
}
