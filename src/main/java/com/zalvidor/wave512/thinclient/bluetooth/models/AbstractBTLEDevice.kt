package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper

import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager

import java.util.concurrent.ConcurrentLinkedQueue

abstract class AbstractBTLEDevice(var device: BluetoothDevice) {

    protected val mainHandler = Handler(Looper.getMainLooper())
    protected var characteristicsQueue: ConcurrentLinkedQueue<BluetoothGattCharacteristic> = ConcurrentLinkedQueue()

    abstract fun doesHandleBluetoothAudio(): Boolean
    abstract fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService)
    abstract fun onDescriptorWrite(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    )

    abstract fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager, gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int)
    abstract fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, manager: PTTManager)
    open fun resetDevice() { }

    internal fun onDeviceConnected(gattManager: WAVEBluetoothLEManager, device: BluetoothDevice) {
        gattManager.deviceConnected(device)
    }

    /**
     *  Characteristic Properties
     *
     *  This field defines how the characteristic value is used. It is a bit field, which defines how the
     *  Characteristic Value can be used and how the process methods and procedures defined in the
     *  Generic Attribute Profile (GATT) are performed with the Characteristic Value.
     *
     *  The properties field determines how the Characteristic Value can be used, or how the
     *  Characteristic Descriptors can be accessed.
     *
     *  Broadcast = 0
     *  Read = 1
     *  Write w/o Response = 2
     *  Write = 3
     *  Notify = 4
     *  Indicate = 5
     *  Authn Sig Write = 6
     *  Ext Properties = 7
     */
    companion object {
        internal const val INDEX_BROADCAST = 0
        internal const val INDEX_READ = 1
        internal const val INDEX_WRITE_NO_RESPONSE = 2
        internal const val INDEX_WRITE = 3
        internal const val INDEX_NOTIFY = 4
        internal const val INDEX_INDICATE = 5
        internal const val INDEX_SIGNED_WRITE = 6
        internal const val INDEX_EXTENDED_PROPS = 7
    }

    internal fun getEnabledProperties(properties: Int): BooleanArray {
        return booleanArrayOf(
            properties and 1 == 1, // BROADCAST
            properties and 2 == 2, // READ
            properties and 4 == 4, // WRITE NO RESPONSE
            properties and 8 == 8, // WRITE
            properties and 16 == 16, // NOTIFY
            properties and 32 == 32, // INDICATE
            properties and 64 == 64, // AUTH SIGNED WRITES
            properties and 128 == 128 // HAS EXTENDED PROPERTIES
        )
    }
}
