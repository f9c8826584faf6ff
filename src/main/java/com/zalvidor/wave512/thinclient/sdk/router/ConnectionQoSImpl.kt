package com.zalvidor.wave512.thinclient.sdk.router

import atakplugin.wave.BehaviorSubject
import atakplugin.wave.fJ
import atakplugin.wave.g40

import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor

class ConnectionQoSImpl(latencyInjector: NetworkLatencyInjectorInterceptor) : ConnectionQoS {

    private val messageStream: g40<Int> = BehaviorSubject.createDefault(0)

    init {
        latencyInjector.setListener(object : NetworkLatencyInjectorInterceptor.LatencyListener {
            override fun onAverageLatencyUpdated(latency: Int) {
                messageStream.g(latency)
            }
        })
        messageStream.g(latencyInjector.averageLatency)
    }

    override fun getLatency(): fJ<Int> = messageStream
}
