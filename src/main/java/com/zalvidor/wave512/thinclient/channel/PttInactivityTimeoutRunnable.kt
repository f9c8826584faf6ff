package com.zalvidor.wave512.thinclient.channel

// Denies the floor on the channel once the PTT inactivity timeout has passed.
internal class PttInactivityTimeoutRunnable(private val channel: Channel, private val channelManager: ChannelManager) : Runnable {
    override fun run() = channelManager.pttManager.pttFloorDenied(channel)
}
