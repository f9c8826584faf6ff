/*
 * Handles a push-to-talk button device over Bluetooth LE. When the service is discovered, it finds
 * the buttons characteristic, enables notifications on it and writes its descriptor. A successful
 * write to that descriptor reports the device as connected through the manager. After that, each
 * notification carries a byte that is posted to the main handler as a button press or release for
 * the PTT manager.
 */
package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

internal class PTTZBTLEDevice(device: BluetoothDevice) : AbstractBTLEDevice(device) {

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        pttManager: PTTManager
    ) {
        // The first byte is read here, before posting, so the posted block uses this
        // notification's value instead of reading the characteristic again later.
        val value = characteristic.value[0]
        @Suppress( "UNNECESSARY_SAFE_CALL")
        mainHandler.post {
            // Only 1 and 0 have a meaning: 1 is a press, 0 is a release, and any other byte, such
            // as 2, is ignored.
            if (value == 1.toByte()) {
                pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
            } else if (value == 0.toByte()) {
                pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }
    }

    override fun onDescriptorWrite(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        // Any status other than success leaves the device unreported, so no connection callback
        // runs.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("onDeviceConnected(device=$device)")
            onDeviceConnected(gattManager, device)
        }
    }

    override fun onCharacteristicRead(
        gattManager: WAVEBluetoothLEManager,
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        // do nothing
    }

    override fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService) {
        // If the service has no buttons characteristic, the result is null and nothing is set up.
        val characteristic = service.getCharacteristic(BUTTONS_ID)
        // index 4 is the notify flag of the enabled properties
        if (characteristic != null && getEnabledProperties(characteristic.properties)[4]) {
            Log.d("BUTTONS_ID characteristic found" +
                    ", enabledProps[INDEX_NOTIFY] == true" +
                    ", calling WAVEBluetoothLEManager.setCharacteristicNotification(..)")
            // Notifications are enabled locally before the descriptor write. The result of that
            // write comes back through onDescriptorWrite.
            gattManager.setCharacteristicNotification(characteristic, true)
            val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
            Log.d("PTT_DESCRIPTOR descriptor found" +
                    ", calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
            gattManager.writeDescriptorForNotification(descriptor)
        }
    }

    override fun doesHandleBluetoothAudio() = false

    companion object {
        private val SERVICE_ID = BluetoothLEConstants.PTTZ_SERVICE_UUID
        private val BUTTONS_ID = BluetoothLEConstants.PTTZ_PTT_BUTTONS_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.PTTZ_PTT_DESCRIPTOR
    }
}
