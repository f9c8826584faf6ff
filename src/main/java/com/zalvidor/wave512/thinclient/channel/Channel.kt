/*
 * Holds a router channel's properties, endpoint count, activation and mute state, plus a
 * push-to-talk state. Equality and hashing depend only on the channel id, which falls back to
 * ChannelManager.INVALID_CHANNEL_ID when the properties carry none, while sorting goes by name.
 */
package com.zalvidor.wave512.thinclient.channel

import com.zalvidor.wave512.thinclient.ptt.PTTTarget
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties

data class Channel(
    var properties: ChannelProperties = ChannelProperties.builder().build(),
    var endpointCount: Int = 0,
    var state: ActivationState = ActivationState.DEACTIVATED,
    var isMuted: Boolean = false
) : Comparable<Channel>, PTTTarget {
    var ptt: PTTState = PTTState.OFF

    fun channelId(): ChannelId {
        val channelId = properties.channelId()
        return channelId ?: ChannelManager.INVALID_CHANNEL_ID
    }

    /**
     * Mutable fields such as state or isMuted play no part, and two channels lacking an id are
     * equal because both yield INVALID_CHANNEL_ID.
     */
    override fun equals(o: Any?): Boolean {
        return (o is Channel
                && channelId() == o.channelId())
    }

    override fun hashCode(): Int {
        // An invalid id hashes to 3 * 169 = 507; any other id gives its own hash times 169, so
        // equal ids always give equal hashes.
        var hash = if (channelId() == ChannelManager.INVALID_CHANNEL_ID) 3 else channelId().hashCode()
        hash *= 169
        return hash
    }

    /**
     * Returns an empty string when no id is set, rather than the fallback id.
     */
    fun identifierString(): String =
        if (properties.channelId() != null) properties.channelId()!!.value().toString() else ""

    val isActivated: Boolean
        get() = state == ActivationState.ACTIVATED

    val isActivating: Boolean
        get() = state == ActivationState.ACTIVATING

    val isDeactivated: Boolean
        get() = state == ActivationState.DEACTIVATED

    val isDeactivating: Boolean
        get() = state == ActivationState.DEACTIVATING

    fun name(): String {
        val name = properties.name()
        return name ?: ""
    }

    override fun toString(): String {
        return "Channel[" +
                "name=" + name() +
                ", id=" + channelId().value() +
                ", state=" + state.name +
                ", isMuted=" + isMuted +
                ", canTransmit=" + properties.canTransmit() +
                ']'
    }

    // Comparable

    override fun compareTo(other: Channel): Int {
        // A missing name compares as "", so such channels sort first.
        return name().compareTo(other.name(), ignoreCase = true)
    }

    enum class ActivationState {
        DEACTIVATED,
        DEACTIVATING,
        ACTIVATING,
        ACTIVATED
    }

    enum class PTTState {
        OFF,
        OFFING,
        ONING,
        ON;

        /**
         * True while PTT is turning on or already on.
         */
        val isOningOrOn: Boolean
            get() = this == ONING || this == ON
    }
}
