package com.zalvidor.wave512.thinclient.bluetooth.models

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.data.WSDKPreferences

data class WAVEBluetoothDevice(private var device: BluetoothDevice, private val preferences: WSDKPreferences) {

    constructor(device: WAVEBluetoothDevice) : this(device.getDevice(), device.preferences)

    var isConnecting: Boolean = false

    /**
     * Returns the underlying Bluetooth device
     */
    fun getDevice(): BluetoothDevice = device

    /**
     * Returns the MAC address of the device
     */
    fun getAddress(): String = device.address

    /**
     * Returns the stored value for a channel next
     */
    fun getChannelNextValue(): String = preferences.getChannelNextValue(getName()) ?: "+PTTB2=R"

    /**
     * Returns the stored value for a channel previous
     */
    fun getChannelPreviousValue(): String = preferences.getChannelPreviousValue(getName()) ?: "+PTTB1=R"

    /**
     * Returns the stored value for a emergency
     */
    fun getEmergencyValue(): String = preferences.getBTEmergencyValue(getName()) ?: "+PTTE=P"

    /**
     * Returns the name of the device or the address if the name could not be accessed
     */
    fun getName(): String = device.name ?: device.address

    /**
     * Returns the stored value that corresponds to the device's button press
     */
    fun getPressValue(): String? {
        return if (BluetoothConstants.DEVICE_NAME_DYPLEX_AMIGO_LONG.matches(getName()) || BluetoothConstants.DEVICE_NAME_DYPLEX_AMIGO_SHORT.matches(getName()))
            preferences.getBTPressValue("Amigo")
        else
            preferences.getBTPressValue(getName())
    }

    /**
     * Returns the stored value that corresponds to the device's button release
     */
    fun getReleaseValue(): String? {
        return if (BluetoothConstants.DEVICE_NAME_DYPLEX_AMIGO_LONG.matches(getName()) || BluetoothConstants.DEVICE_NAME_DYPLEX_AMIGO_SHORT.matches(getName()))
            preferences.getBTReleaseValue("Amigo")
        else
            preferences.getBTReleaseValue(getName())
    }

    /**
     * Returns the type of the device
     */
    fun getType(): Int = device.type

    /**
     * Returns whether the device is an audio device (A2DP) or not
     */
    fun isAudioDevice(): Boolean {
        val isName = BluetoothConstants.DEVICES_AUDIO_BLUETOOTH_CLASSIC
                .any { it.matches(getName()) }
        return isName || (device.bluetoothClass?.hasService(BluetoothClass.Service.AUDIO) ?: false)
    }

    /**
     * Returns whether the device is the last auto paired device or not
     */
    fun isAutoPair(): Boolean = preferences.getAutoPairBTDeviceAddress()?.equals(getAddress()) ?: false

    /**
     * Returns true if it supports channel select, false otherwise.
     */
    fun isChannelSelectSupported(): Boolean {
        return isConnected() && getName().startsWith("APT")
    }

    /**
     * Returns whether the device is the currently connected device or not
     */
    fun isConnected(): Boolean {
        return preferences.getBluetoothPttDeviceAddress()?.equals(getAddress()) ?: false
    }

    /**
     * Returns whether the device is a Bluetooth LE device or not
     */
    val isDeviceLE: Boolean = getType() == BluetoothDevice.DEVICE_TYPE_LE

    /**
     * Returns whether the device is bonded or not
     */
    fun isDeviceBonded(): Boolean = device.bondState == BluetoothDevice.BOND_BONDED

    /**
     * Returns whether the device as been learned or not
     */
    fun isLearned(): Boolean = (getPressValue() != null && getReleaseValue() != null)

    /**
     * Returns whether the device is a device that the Android OS is specifically known to handle
     * as an audio device or not
     */
    fun isOSAudioDevice(): Boolean {
        // List of devices that Android OS is specifically known to handle as an audio devices
        return BluetoothConstants.DEVICES_ANDROID_OS_AUDIO_BLUETOOTH
                .any { it.matches(getName()) } || getName().startsWith("APT")
    }

    override fun toString(): String {
        return "WAVEBluetoothDevice=[" +
                "name=" + getName() +
                ", device=" + device +
                ", pressValue='" + getPressValue() + '\''.toString() +
                ", releaseValue='" + getReleaseValue() + '\''.toString() +
                ", emergencyValue=" + getEmergencyValue() +
                ", channelNextValue=" + getChannelNextValue() +
                ", channelPreviousValue=" + getChannelPreviousValue() +
                ", address='" + getAddress() + '\''.toString() +
                ", type=" + getType() +
                ", isConnected=" + isConnected() +
                ", isLearned=" + isLearned() +
                ", isAutoPair=" + isAutoPair() +
                ", isDeviceLE=" + isDeviceLE +
                ", isAudioDevice=" + isAudioDevice() +
                ", isOSAudioDevice=" + isOSAudioDevice() +
                ']'.toString()
    }

    /**
     * Update the local instance of device
     */
    fun update(device: BluetoothDevice) {
        this.device = device
    }
}
