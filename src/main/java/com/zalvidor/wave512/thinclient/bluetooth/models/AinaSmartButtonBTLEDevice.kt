/*
 * Drives a Bluetooth LE push-to-talk button: it bonds the device if needed, then runs a fixed GATT
 * sequence and turns button notifications into PTT and emergency events. Setup starts in the
 * constructor, which either calls onServiceDiscovered at once or leaves that to the bond receiver.
 * onServiceDiscovered queues the version characteristic and reads the buttons characteristic. That
 * read enables notifications through a descriptor write, the write callback dequeues and reads the
 * version characteristic, and the version read calls onDeviceConnected. After that,
 * onCharacteristicChanged decodes the first byte of each notification using three latch flags kept
 * across calls.
 */
package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothLEConstants
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothLEManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log

import kotlin.experimental.and

class AinaSmartButtonBTLEDevice : AbstractBTLEDevice {

    /**
     * Bit masks for the first byte of the buttons characteristic, so one byte can report several
     * keys at once; for example 0x03 means PTT1 and EMERG together.
     */
    companion object {
        private val SERVICE_ID = BluetoothLEConstants.AINA_SERVICE_UUID
        private val BUTTONS_ID = BluetoothLEConstants.AINA_PTT_BUTTONS_UUID
        private val SOFTWARE_VER_ID = BluetoothLEConstants.AINA_SOFTWARE_VER_UUID
        private val PTT_DESCRIPTOR = BluetoothLEConstants.AINA_PTT_DESCRIPTOR
        private const val PTT1: Byte           = 1
        private const val EMERG: Byte          = 2
        private const val PTT2: Byte           = 4
        private const val UP: Byte             = 16
        private const val DOWN: Byte           = 8
        private const val RIGHT: Byte          = 64
        private const val LEFT: Byte           = 32
        /**
         * Kept as a Short because 128 is outside Byte's range of -128..127; toByte() at the point
         * of use turns it into the 0x80 bit.
         */
        private const val HEARTBEAT: Short     = 128
    }

    private var context: Context
    /**
     * isPressed and emergIsPressed latch a held key so repeated notifications don't fire repeated
     * press events, and loggingPressed mutes logPressValue while a key is held; all three are
     * cleared together only in the release branch of onCharacteristicChanged.
     */
    private var emergIsPressed = false
    private var isPressed = false
    private var bluetoothLEManager: WAVEBluetoothLEManager
    private var service: BluetoothGattService
    private var loggingPressed = false

    /**
     * Registered only when the constructor finds the device unbonded or still bonding; resetDevice
     * unregisters it and sets it to null.
     */
    private var classicBondedStateReceiever: BroadcastReceiver? = object : BroadcastReceiver()
    {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0)
            val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // The && evaluates the !! unwrap only once the state is BOND_BONDED, and the address
            // check ignores bond changes of other devices.
            if (bondState == BluetoothDevice.BOND_BONDED && bluetoothDevice!!.address == this@AinaSmartButtonBTLEDevice.device.address)
            {
                // When we get here we know the Bluetooth Classic Device
                // Bonded Successfully
                onServiceDiscovered(bluetoothLEManager, service)
            }

        }
    }

    constructor(context: Context,
                device: BluetoothDevice,
                bluetoothLEManager: WAVEBluetoothLEManager,
                service: BluetoothGattService) : super(device) {
        this.context = context
        this.bluetoothLEManager = bluetoothLEManager
        this.service = service

        val bondState = device.bondState
        // Discovery work waits for a completed bond; for BOND_NONE or BOND_BONDING the receiver
        // later calls onServiceDiscovered.
        when (bondState) {
            BluetoothDevice.BOND_NONE,
            BluetoothDevice.BOND_BONDING -> {
                this.context.registerReceiver(classicBondedStateReceiever, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                device.createBond()
            }
            BluetoothDevice.BOND_BONDED  -> {
                onServiceDiscovered(this.bluetoothLEManager, this.service)
            }
        }
    }

    /**
     * Appends one label per set bit, e.g. value 0x21 (PTT1 plus LEFT) logs "GATT Characteristic
     * value: APPT1 CALL ".
     */
    private fun logPressValue(value: Int) {
        val sb = StringBuilder("GATT Characteristic value: ")
        if((value and PTT1.toInt()) == PTT1.toInt()) sb.append("APPT1 ")
        if((value and EMERG.toInt()) == EMERG.toInt()) sb.append("EMERG ")
        if((value and PTT2.toInt()) == PTT2.toInt()) sb.append("APPT2 ")
        if((value and DOWN.toInt()) == DOWN.toInt()) sb.append("SOFT1 ")
        if((value and UP.toInt())   == UP.toInt())   sb.append("SOFT2 ")
        if((value and LEFT.toInt()) == LEFT.toInt()) sb.append("CALL ")
        Log.d(sb.toString())
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic,
        pttManager: PTTManager
    ) {
        // Only byte 0 is decoded, so the value must hold at least one byte.
        val charData: Byte = characteristic.value[0]
        if (!loggingPressed) {
            logPressValue(charData.toInt())
        }

        // The branches are exclusive, so 0x03 with no key latched fires only the PTT press; a
        // following 0x03 skips the first two branches and fires the emergency. 0x80 alone is a
        // heartbeat and matches no branch.
        if (((charData and PTT1) != (0x00).toByte()) && !isPressed) {
            loggingPressed = true
            isPressed = true
            mainHandler.post(Runnable { pttManager.onButtonPress(PTTManager.InputSource.BLUETOOTH_BUTTON) })
        }
        else if ((charData and PTT1) == (0x00).toByte() && (charData and EMERG) == (0x00).toByte() &&
            (charData and HEARTBEAT.toByte()) == (0x00).toByte()) {
            isPressed = false
            emergIsPressed = false
            loggingPressed = false
            mainHandler.post(Runnable { pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON) })
        }
        else if ((charData and EMERG) != (0x00).toByte() && !emergIsPressed) {
            loggingPressed = true
            emergIsPressed = true
            // Called directly on the callback thread, while the PTT events are posted through
            // mainHandler.
            bluetoothLEManager.onEmergencyButtonPress()
        }
    }

    override fun onCharacteristicRead(gattManager: WAVEBluetoothLEManager,
                                      gatt: BluetoothGatt,
                                      characteristic: BluetoothGattCharacteristic,
                                      status: Int) {
        // A read with a non-success status is dropped without logging.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.uuid == BUTTONS_ID) {
                Log.d("BUTTONS_ID Characteristic read successfully")
                // Index 4: notify property
                if (getEnabledProperties(characteristic.properties)[4]) {
                    gattManager.setCharacteristicNotification(characteristic, true)
                    val descriptor = characteristic.getDescriptor(PTT_DESCRIPTOR)
                    Log.d("PTT_DESCRIPTOR descriptor found, enabledProps[INDEX_NOTIFY] == true, calling WAVEBluetoothLEManager.writeDescriptorForNotification(..)")
                    // Its completion arrives in onDescriptorWrite, which starts the queued version
                    // read.
                    gattManager.writeDescriptorForNotification(descriptor)
                }
                // End BUTTON_ID handling
            }
            else if (characteristic.uuid == SOFTWARE_VER_ID) {
                Log.d("SOFTWARE_VER_ID Characteristic read successfully")

                // The first three bytes are the BTC version and the next three the BLE version, so
                // at least six bytes are needed. Each part is printed as hex with no separator,
                // and only the last is uppercased, e.g. 1, 2, 0x0a prints "12A".
                val btcVer1 = (characteristic.value[0] and 0xFF.toByte()).toInt()
                val btcVer2 = (characteristic.value[1] and 0xFF.toByte()).toInt()
                val btcVer3 = (characteristic.value[2] and 0xFF.toByte()).toInt()

                val bleVer1 = (characteristic.value[3] and 0xFF.toByte()).toInt()
                val bleVer2 = (characteristic.value[4] and 0xFF.toByte()).toInt()
                val bleVer3 = (characteristic.value[5] and 0xFF.toByte()).toInt()
                Log.i("BTC VER: ${
                    Integer.toHexString(btcVer1)}${
                    Integer.toHexString(btcVer2)}${
                    Integer.toHexString(btcVer3).uppercase()
                }   -   BLE Ver: ${
                    Integer.toHexString(bleVer1)}${
                    Integer.toHexString(bleVer2)}${
                    Integer.toHexString(bleVer3).uppercase()
                }")

                // Make sure we're connected after successful read of SOFTWARE_VER_ID
                Log.d("onDeviceConnected(device=$device)")
                // The connected state is reported only here, as the last step of the setup
                // sequence.
                onDeviceConnected(gattManager, device)
                // End SOFTWARE_VER_ID handling
            }
        }
    }

    override fun onDescriptorWrite(gattManager: WAVEBluetoothLEManager,
                                   gatt: BluetoothGatt,
                                   descriptor: BluetoothGattDescriptor,
                                   status: Int) {
        // The status only affects logging; the queue still advances after a failed write.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d( "PTT_DESCRIPTOR descriptor written successfully")
        }

        // Read the next queued characteristic
        if (characteristicsQueue.size > 0) {
            // Removes the characteristic, so it is read at most once even if it lacks the read
            // property.
            val characteristic = characteristicsQueue.remove()
            if (characteristic != null) {
                val enabledProps = getEnabledProperties(characteristic.properties)
                // Index 1: read property
                if (enabledProps[1]) {
                    Log.d( "SOFTWARE_VER_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
                    gattManager.readCharacteristic(characteristic)
                }
            }
        }
    }

    override fun onServiceDiscovered(gattManager: WAVEBluetoothLEManager,
                                     service: BluetoothGattService) {
        val buttonCharacteristic = service.getCharacteristic(BUTTONS_ID)
        val versionCharacteristic = service.getCharacteristic(SOFTWARE_VER_ID)

        // Queued rather than read at once, so the version read waits until the notification
        // descriptor write has completed.
        if (versionCharacteristic != null) {
            Log.d("SOFTWARE_VER_ID characteristic found, add to queue")
            characteristicsQueue.add(versionCharacteristic)
        }

        if (buttonCharacteristic != null) {
            val enabledProps = getEnabledProperties(buttonCharacteristic.properties)
            // Index 1: read property
            if (enabledProps[1]) {
                Log.d("BUTTONS_ID characteristic found, enabledProps[INDEX_READ] == true, calling WAVEBluetoothLEManager.readCharacteristic(..)")
                gattManager.readCharacteristic(buttonCharacteristic)
            }
        }
    }

    override fun resetDevice() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, as when the device was already bonded at construction; the exception is
            // logged and cleanup continues.
            context.unregisterReceiver(classicBondedStateReceiever)
        } catch (e: IllegalArgumentException) {
            Log.e("IllegalArgumentException e: ${if (e.message == null) "null" else e.message}")
        }

        classicBondedStateReceiever = null
    }

    override fun doesHandleBluetoothAudio(): Boolean {
        return false
    }
}
