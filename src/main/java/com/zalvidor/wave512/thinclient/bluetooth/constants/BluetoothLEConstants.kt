/*
 * Holds fixed Bluetooth LE UUIDs for three kinds of push-to-talk accessory and two text prefixes,
 * all read as fields of one singleton. Each kind has a service, a button characteristic and a
 * notify descriptor, and AINA also has a version characteristic. Each !! only narrows the Kotlin
 * type, because UUID.fromString never returns null: it throws IllegalArgumentException on a
 * malformed string when the object first loads.
 */
package com.zalvidor.wave512.thinclient.bluetooth.constants

import androidx.annotation.NonNull
import java.util.UUID

/***************************************
 * Bluetooth LE Constants
 ***************************************/

object BluetoothLEConstants {

    /***************************************
     * Service and characteristic UUIDs
     ***************************************/

    @field:NonNull
    val AINA_SERVICE_UUID = UUID.fromString("127face1-cb21-11e5-93d0-0002a5d5c51b")!!
    @field:NonNull
    val PTTZ_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")!!
    @field:NonNull
    val OCW_EARPIECE_SERVICE_UUID = UUID.fromString("50474500-4F43-5745-6172-706965636501")!!

    //The 'Buttons' UUID (which subscribes to notifies)
    @field:NonNull
    val AINA_PTT_BUTTONS_UUID = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b")!!
    /**
     * No descriptor constant pairs with this characteristic, unlike the three button
     * characteristics.
     */
    @field:NonNull
    val AINA_SOFTWARE_VER_UUID = UUID.fromString("127fc0ff-cb21-11e5-93d0-0002a5d5c51b")!!
    @field:NonNull
    val PTTZ_PTT_BUTTONS_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")!!
    @field:NonNull
    val OCW_EARPIECE_BUTTONS_UUID = UUID.fromString("50474500-0000-5735-4254-6D7369686474")!!

    //Add the "client config" UUID so Android knows how to enable notifies on the correct characteristic
    private val DEFAULT_PTT_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    @field:NonNull
    val AINA_PTT_DESCRIPTOR = DEFAULT_PTT_DESCRIPTOR!!

    /**
     * This is the same UUID as AINA's and needs no !!, since it copies a value that is already
     * non-null.
     */
    @field:NonNull
    val PTTZ_PTT_DESCRIPTOR = AINA_PTT_DESCRIPTOR
    @field:NonNull
    val OCW_EARPIECE_DESCRIPTOR_UUID = UUID.fromString("50474501-0000-0000-0000-424C45505454")!!

    //Data Variables
    @field:NonNull
    const val AINA_SMART_BUTTON_START_VALUE = "ASB"
    @field:NonNull
    const val AINA_VOICE_RESPONDER_START_VALUE = "APT"

}
