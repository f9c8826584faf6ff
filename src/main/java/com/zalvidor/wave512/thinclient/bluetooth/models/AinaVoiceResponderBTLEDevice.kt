package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import java.util.UUID

import kotlin.experimental.and

/**
 * Implementation of a BTLE device that represents the Aina Voice Responder
 * See [AbstractBTLEDevice] and [AbstractDevice] for additional details
 */
class AinaVoiceResponderBTLEDevice(device: BluetoothDevice,
                                   private val waveAudioManager: WAVEAudioManager,
                                   private val bluetoothLEManager: WAVEBluetoothLEManager) : AbstractBTLEDevice(device) {
    companion object {
        // Bitmask flag values for button presses
        private const val HEARTBEAT: Short = 0B10000000
        private const val PTTB2:     Byte = 0B00010000
        private const val PTTB1:     Byte = 0B00001000
        private const val PTTS:      Byte = 0B00000100
        private const val PTTE:      Byte = 0B00000010
        private const val PTT:       Byte = 0B00000001
        private const val MFB:       Byte = 0B00100000
        private const val RESERVED:  Byte = 0B01000000

        // Needed services, characteristics or descriptors we might be interested in using
        private val SERVICE_ID: UUID           = BluetoothLEConstants.AINA_SERVICE_UUID
        private val BUTTONS_ID: UUID           = BluetoothLEConstants.AINA_PTT_BUTTONS_UUID
        private val SOFTWARE_VER_ID: UUID      = BluetoothLEConstants.AINA_SOFTWARE_VER_UUID
        private val PTT_DESCRIPTOR: UUID       = BluetoothLEConstants.AINA_PTT_DESCRIPTOR
    }

    // Logging flags
    private var loggingPressed = false

    // PTT flags
    private var isPressed = false
    private var emergIsPressed = false

    /**
     * Queues the software version characteristic so it is read once the buttons descriptor
     * has been written, then starts by reading the buttons characteristic.
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager, service: BluetoothGattService) {
        val buttonsCharact = service.getCharacteristic(BUTTONS_ID)
        val verCharact = service.getCharacteristic(SOFTWARE_VER_ID)

        if (verCharact != null) {
            Log.d("SOFTWARE_VER_ID characteristic found, add to queue")
            characteristicsQueue.add(verCharact)
        }

        // Index 1 of the enabled properties is the read flag
        if (buttonsCharact != null && getEnabledProperties(buttonsCharact.properties)[1]) {
            Log.d("BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
            gattManager.readCharacteristic(buttonsCharact)
        }
    }

    /**
     * Print out bluetooth values when characteristic changes to help us the development/log process
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    private fun logPressValue(value: Int) {
        loggingPressed = true
        val stringBuilder = StringBuilder()

        stringBuilder.append("GATT Characteristic value: ")

        if ((value and 0x01) == 0x01) { stringBuilder.append("APPT1 ") }

        if ((value and 0x02) == 0x02) { stringBuilder.append("EMERG ") }

        if ((value and 0x04) == 0x04) { stringBuilder.append("APPT2 ") }

        if ((value and 0x08) == 0x08) { stringBuilder.append("SOFT1 ") }

        if ((value and 0x10) == 0x10) { stringBuilder.append("SOFT2 ") }

        if ((value and 0x20) == 0x20) { stringBuilder.append("CALL ") }

        Log.d("$stringBuilder")
    }

    /**
     * Here we handle a successful read of the buttons characteristic or of the software
     * version characteristic. This is callback specific to GATT.
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager,
                                      gatt: BluetoothGatt,
                                      characteristic: BluetoothGattCharacteristic,
                                      status: Int) {
        // If the characteristic read was successful
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Was it the buttons characteristic (buttons have been read)? Tell manager we want notification
            if (characteristic.uuid == BUTTONS_ID) {

                Log.d("BUTTONS_ID Characteristic read successfully")
                gattManager.setCharacteristicNotification(characteristic, true)

                // Index 4 of the enabled properties is the notify flag
                if (getEnabledProperties(characteristic.properties)[4]) {
                    val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                    Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")

                    gattManager.writeDescriptorForNotification(descriptor)
                }
            }

            // Was it the software version characteristic? Log the versions and report the connection
            else if (characteristic.uuid == SOFTWARE_VER_ID) {
                Log.d("SOFTWARE_VER_ID Characteristic read successfully")
                Log.i("BTC VER: " +
                        Integer.toHexString((characteristic.value[0].toInt() and 0xFF).toByte().toInt()) +
                        Integer.toHexString((characteristic.value[1].toInt() and 0xFF).toByte().toInt()) +
                        Integer.toHexString((characteristic.value[2].toInt() and 0xFF).toByte().toInt()).uppercase() +
                        "   -   BLE Ver: " +
                        Integer.toHexString((characteristic.value[3].toInt() and 0xFF).toByte().toInt()) +
                        Integer.toHexString((characteristic.value[4].toInt() and 0xFF).toByte().toInt()) +
                        Integer.toHexString((characteristic.value[5].toInt() and 0xFF).toByte().toInt()).uppercase())

                Log.d("onDeviceConnected(device=$device)")

                onDeviceConnected(gattManager, device)
                waveAudioManager.bluetoothAudioDeviceConnected()
            }
        }
    }

    /**
     * Once the notification descriptor has been written to the remote device, this callback
     * is called. We are expecting the software version characteristic to be next in the queue,
     * so we read it and will continue our _on characteristic read_ callback from there.
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onDescriptorWrite(gattManager: WAVEBluetoothLEManager,
                                   gatt: BluetoothGatt,
                                   descriptor: BluetoothGattDescriptor,
                                   status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("PTT_DESCRIPTOR descriptor written successfully")
        }

        // If we have more characteristics to read, start readCharacteristic step again with next one in queue
        if (characteristicsQueue.size > 0) {
            val characteristic = characteristicsQueue.remove()
            if (characteristic != null) {
                if (getEnabledProperties(characteristic.properties)[1]) {
                    Log.d("SOFTWARE_VER_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
                    gattManager.readCharacteristic(characteristic)
                }
            }
        }
    }

    /**
     * Called when [gatt] reports a change to a characteristic that has been set to
     * notify or indicate.
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                         characteristic: BluetoothGattCharacteristic,
                                         pttManager: PTTManager) {
        val newValue = characteristic.value[0]

        // More debugging/logging
        if (!loggingPressed) {
            logPressValue(newValue.toInt())
        }

        // APPT1
        // PTT pressed if flag not already set and activate flag
        if ((newValue and PTT).toByte() != 0x00.toByte() && !isPressed) {
            loggingPressed = true
            isPressed = true

            // UI thread only
            mainHandler.post {
                pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }

        // PTT released if flag set and PTT flag condition removed
        else if ((newValue and PTT).toByte() == 0x00.toByte()
                && (newValue and PTTE).toByte() == 0x00.toByte()
                && (newValue and PTTB1).toByte() == 0x00.toByte()
                && (newValue and PTTB2).toByte() == 0x00.toByte()
                && (newValue and HEARTBEAT.toByte()).toByte() == 0x00.toByte()
        ) {
            isPressed = false
            emergIsPressed = false
            loggingPressed = false

            // UI thread only
            mainHandler.post {
                pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
            }
        }

        // EMERGENCY TONE
        //
        // Emergency tone button is pressed
        else if ((newValue and PTTE).toByte() != 0x00.toByte() && !emergIsPressed) {
            loggingPressed = true
            emergIsPressed = true
            bluetoothLEManager.onEmergencyButtonPress()
        }
        // CHANNEL SELECT with either PTTB1 or PTTB2
        else if ((newValue and PTTB1).toByte() != 0x00.toByte()) {
            bluetoothLEManager.onChannelSelectButtonPress(false)
        } else if ((newValue and PTTB2).toByte() != 0x00.toByte()) {
            bluetoothLEManager.onChannelSelectButtonPress(true)
        }
    }

    /**
     * This device handles Bluetooth audio.
     */
    ////////////////////////////////////////////////////////////////////////////////////////////
    override fun doesHandleBluetoothAudio(): Boolean = true
}
