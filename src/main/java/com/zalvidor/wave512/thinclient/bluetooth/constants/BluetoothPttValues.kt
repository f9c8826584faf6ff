/*
 * Maps known push-to-talk accessory names to the text each one sends when its button is pressed
 * and when it is released, and exposes fixed strings for emergency and channel back/next.
 * Construction fills both maps in init, so an instance is complete as soon as it exists. Lookups
 * match the device name exactly and case-sensitively, and a name that is not listed returns null
 * from either map. Both maps hold the same fourteen names, so a new device needs an entry in each
 * populate method.
 */
package com.zalvidor.wave512.thinclient.bluetooth.constants

import androidx.annotation.NonNull
import java.util.TreeMap

class BluetoothPttValues {

    /**
     * TreeMap orders keys by String.compareTo, so iteration lists names sorted with uppercase
     * before lowercase.
     */
    private val pressValuesMap = TreeMap<String, String>() // <device name, press value>
    private val releaseValuesMap = TreeMap<String, String>() // <device name, release value>

    /**
     * Returns the backing map itself under a read-only type, and it is the same instance on every
     * call.
     */
    @get:NonNull
    val pressValues: Map<String, String>
        get() = pressValuesMap

    @get:NonNull
    val releaseValues: Map<String, String>
        get() = releaseValuesMap

    /**
     * Set once from the companion constants, so every instance has identical values whatever the
     * device.
     */
    @get:NonNull
    val emergencyValue: String = DEFAULT_EMERGENCY

    @get:NonNull
    val channelPrevious: String = DEFAULT_CHANNEL_PREVIOUS

    @get:NonNull
    val channelNext: String = DEFAULT_CHANNEL_NEXT

    /**
     * Runs after the map initialisers above because Kotlin initialises in declaration order.
     */
    init {
        populatePressValues()
        populateReleaseValues()
    }

    // Hard-coded PTT press/release values per device name.
    private fun populatePressValues() {
        pressValuesMap["Savox BTR-155"] = DEFAULT_PRESS
        pressValuesMap["Savox BTH-101"] = DEFAULT_PRESS
        pressValuesMap["BT-PTT-V"] = PRYME_BLU_PTT_V_PRESS
        pressValuesMap["OCW_RSM_TPP"] = DEFAULT_PRESS
        pressValuesMap["OCW_HEADSET_TPP"] = DEFAULT_PRESS
        pressValuesMap["FastPTT_TPP+1"] = DEFAULT_PRESS
        pressValuesMap["BTH-600-PTT"] = DEFAULT_PRESS
        pressValuesMap["PTT-300-AZ"] = DEFAULT_PRESS
        pressValuesMap["Amigo"] = DEFAULT_PRESS
        pressValuesMap["Savox BTH-1"] = DEFAULT_PRESS
        pressValuesMap["Savox BTR-1"] = DEFAULT_PRESS
        pressValuesMap["Blucomm PTT"] = DEFAULT_PRESS
        pressValuesMap["LMIC"] = PRYME_PRESS_DEFAULT
        pressValuesMap["Interceptor"] = DEFAULT_PRESS
    }

    private fun populateReleaseValues() {
        releaseValuesMap["Savox BTR-155"] = DEFAULT_RELEASE
        releaseValuesMap["Savox BTH-101"] = DEFAULT_RELEASE
        releaseValuesMap["BT-PTT-V"] = PRYME_BLU_PTT_V_RELEASE
        releaseValuesMap["OCW_RSM_TPP"] = DEFAULT_RELEASE
        releaseValuesMap["OCW_HEADSET_TPP"] = DEFAULT_RELEASE
        releaseValuesMap["FastPTT_TPP+1"] = DEFAULT_RELEASE
        releaseValuesMap["BTH-600-PTT"] = DEFAULT_RELEASE
        releaseValuesMap["PTT-300-AZ"] = DEFAULT_RELEASE
        releaseValuesMap["Amigo"] = DEFAULT_RELEASE
        releaseValuesMap["Savox BTH-1"] = DEFAULT_RELEASE
        releaseValuesMap["Savox BTR-1"] = DEFAULT_RELEASE
        releaseValuesMap["Blucomm PTT"] = DEFAULT_RELEASE
        releaseValuesMap["LMIC"] = PRYME_RELEASE_DEFAULT
        releaseValuesMap["Interceptor"] = DEFAULT_RELEASE
    }

    companion object {
        private const val DEFAULT_PRESS = "+PTT=P"
        @field:NonNull
        const val DEFAULT_RELEASE = "+PTT=R"
        @field:NonNull
        const val DEFAULT_EMERGENCY = "+PTTE=P"
        @field:NonNull
        const val DEFAULT_CHANNEL_PREVIOUS = "+PTTB1=R"
        @field:NonNull
        const val DEFAULT_CHANNEL_NEXT = "+PTTB2=R"
        private const val PRYME_BLU_PTT_V_PRESS = "#p"
        private const val PRYME_BLU_PTT_V_RELEASE = "#r"
        private const val BTLE_DEFAULT_PRESS = "#p"
        private const val BTLE_DEFAULT_RELEASE = "#r"
        /**
         * These cross over: LMIC's press value resolves to "#r" and its release value to "#p", the
         * reverse of BT-PTT-V.
         */
        private const val PRYME_PRESS_DEFAULT = BTLE_DEFAULT_RELEASE
        private const val PRYME_RELEASE_DEFAULT = BTLE_DEFAULT_PRESS
    }
}
