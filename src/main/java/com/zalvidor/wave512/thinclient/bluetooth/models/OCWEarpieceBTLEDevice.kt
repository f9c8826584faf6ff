/*
 * Links a one-button Bluetooth LE earpiece to push-to-talk through a chain of GATT callbacks.
 * Discovery reads the buttons characteristic if it is readable. A successful read turns on
 * notifications and writes the notify descriptor. A successful descriptor write reports the device
 * as connected. After that, the first byte of each notification becomes a press or a release,
 * posted to the main handler, and audio is left to other devices.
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

import java.util.UUID

/**
 * Implementation of a BTLE device that represents the OCW Bluetooth LE Earpiece device
 * See [AbstractBTLEDevice] and [AbstractDevice] for additional details
 */
class OCWEarpieceBTLEDevice(device: BluetoothDevice) : AbstractBTLEDevice(device) {
    companion object {
        // Needed services, characteristics or descriptors we might be interested in using
        private val SERVICE_ID: UUID    = BluetoothLEConstants.OCW_EARPIECE_SERVICE_UUID
        private val BUTTONS_ID: UUID    = BluetoothLEConstants.OCW_EARPIECE_BUTTONS_UUID
        /**
         * Looked up on the buttons characteristic, not on the service, and written to make the
         * remote device send button notifications.
         */
        private val PTT_DESCRIPTOR: UUID  = BluetoothLEConstants.OCW_EARPIECE_DESCRIPTOR_UUID
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService) {
        // If the service lacks this characteristic or it is not readable, nothing is read, so the
        // chain never reaches onDescriptorWrite and the device is never reported connected.
        val buttonsCharact = service.getCharacteristic(BUTTONS_ID)

        // Index 1 of the enabled properties is the read flag
        if (buttonsCharact != null && getEnabledProperties(buttonsCharact.properties)[1]) {
            Log.d("BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
            gattManager.readCharacteristic(buttonsCharact)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager,
                                      gatt: BluetoothGatt,
                                      characteristic: BluetoothGattCharacteristic,
                                      status: Int) {
        // Failed reads and reads of any other characteristic end the setup chain here.
        if (status == BluetoothGatt.GATT_SUCCESS && characteristic.uuid == BUTTONS_ID) {
            Log.d("BUTTONS_ID Characteristic read successfully")
            val charProps = getEnabledProperties(characteristic.properties)

            // Index 4 of the enabled properties is the notify flag
            if (charProps[4]) {
                // This only enables local delivery of notifications. The descriptor write below is
                // what asks the earpiece to actually send them, so both steps are needed.
                gattManager.setCharacteristicNotification(characteristic, true)

                val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                gattManager.writeDescriptorForNotification(descriptor)
            }
        }
    }

    /**
     * A value of 1 from the device presses PTT, a value of 0 releases it.
     */
    //////////////////////////////////////////////////////////////////////////////////////////
    override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                         characteristic: BluetoothGattCharacteristic,
                                         pttManager: PTTManager) {
        // The byte is captured before posting, so the posted block acts on this notification's
        // value even if the characteristic changes again before it runs.
        val newValue = characteristic.value[0]
        mainHandler.post {
            // No pressed flag is kept, so repeated 1s each call onButtonPress again. Any value
            // other than 0 or 1, such as 2, is ignored.
            if (newValue == 1.toByte()) {
                pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
            } else if (newValue == 0.toByte()) {
                pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    override fun onDescriptorWrite(gattManager: WAVEBluetoothLEManager,
                                   gatt: BluetoothGatt,
                                   descriptor: BluetoothGattDescriptor,
                                   status: Int) {
        // On a failed write the device is not reported connected, and nothing here retries.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Notify device manager that we connected properly
            Log.d("onDeviceConnected(device=$device)")
            onDeviceConnected(gattManager, device)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun doesHandleBluetoothAudio(): Boolean = false
}
