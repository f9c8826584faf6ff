/*
 * Converts an Android Location into the protocol Location type, copying only time, latitude and
 * longitude.
 */
package com.zalvidor.wave512.thinclient.util

import android.location.Location

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Location as ProtoLocation

fun Location.asProtocolLocation(): ProtoLocation {
    return ProtoLocation.builder()
        .time(this.time)
        .latitude(this.latitude)
        .longitude(this.longitude)
        .build()
}
