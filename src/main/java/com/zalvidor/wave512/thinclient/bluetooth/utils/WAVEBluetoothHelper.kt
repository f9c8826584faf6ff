/*
 * Stores per-device Bluetooth PTT button codes in the preferences as soon as a helper is
 * constructed. Each device name from the press table gets its press and release codes, plus
 * emergency and channel-step codes shared by all devices. When PTT-V removal is enabled, a
 * matching PTT-V name has its stored values cleared instead.
 */
package com.zalvidor.wave512.thinclient.bluetooth.utils

import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothPttValues
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log

class WAVEBluetoothHelper(private val preferences: WSDKPreferences) {


    init {
        writeInitialPreferences()
    }

    private fun writeInitialPreferences() {

        val bluetoothPttValues = BluetoothPttValues()
        val releaseMap = bluetoothPttValues.releaseValues
        val pressMap = bluetoothPttValues.pressValues
        val emergHex = bluetoothPttValues.emergencyValue

        // Only names in the press table are visited, so a device listed only in the release table
        // gets no entries at all.
        for (deviceName in pressMap.keys) {
            // When PTT-V removal is enabled, its stored values are cleared instead of written.
            if (preferences.removePTTV) {
                if (BluetoothConstants.DEVICE_NAME_PTT_V.matches(deviceName)) {
                    preferences.clearBTPressAndReleasePreference(deviceName)
                    // Skipping here also skips the emergency and channel writes below, so a
                    // cleared PTT-V device gets none of them.
                    continue
                }
            }

            val pressValue = pressMap[deviceName]
            val releaseValue = releaseMap[deviceName]
            val prevChannelHex = bluetoothPttValues.channelPrevious
            val nextChannelHex = bluetoothPttValues.channelNext


            // A missing code skips that write, leaving any earlier stored value for the device as
            // it was.
            if (pressValue != null) {
                preferences.setBTPressValue(deviceName, pressValue)
                Log.i("name=" + deviceName + "_PRESS_VALUE, release=" + pressValue)
            }
            if (releaseValue != null) {
                preferences.setBTReleaseValue(deviceName, releaseValue)
                Log.i("name=" + deviceName + "_PRESS_VALUE, release=" + releaseValue)
            }
            // These three codes come from the one BluetoothPttValues instance, so every visited
            // device gets the same emergency and channel values.
            preferences.setBTEmergencyValue(deviceName, emergHex)
            preferences.setChannelPreviousValue(deviceName, prevChannelHex)
            preferences.setChannelNextValue(deviceName, nextChannelHex)

            Log.i("name=" + deviceName + "_EMERGENCY_VALUE, emergency=" + emergHex)
            Log.i("name=" + deviceName + "_CHANNEL_PREVIOUS_VALUE, emergency=" + prevChannelHex)
            Log.i("name=" + deviceName + "_CHANNEL_NEXT_VALUE, emergency=" + nextChannelHex)
                
        }
    }

    companion object {

        val TAG: String = WAVEBluetoothHelper::class.java.simpleName
    }
}
