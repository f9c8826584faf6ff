package com.zalvidor.wave512.thinclient.util

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode

/** The values of the channel ids whose error code is [ErrorCode.OK]. */
fun Map<ChannelId, ErrorCode>.okIds(): List<Int> = filterValues { it == ErrorCode.OK }.keys.map { it.value() }
