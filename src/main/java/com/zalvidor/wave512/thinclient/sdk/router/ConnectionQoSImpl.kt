/*
 * Exposes average network latency as a stream. A BehaviorSubject, seeded with 0, is fed by the
 * interceptor's listener, so each new subscriber gets the latest value at once.
 */
package com.zalvidor.wave512.thinclient.sdk.router

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import com.zalvidor.wave512.thinclient.sdk.network.NetworkLatencyInjectorInterceptor

class ConnectionQoSImpl(latencyInjector: NetworkLatencyInjectorInterceptor) : ConnectionQoS {

    private val messageStream: Subject<Int> = BehaviorSubject.createDefault(0)

    init {
        latencyInjector.setListener(object : NetworkLatencyInjectorInterceptor.LatencyListener {
            override fun onAverageLatencyUpdated(latency: Int) {
                messageStream.onNext(latency)
            }
        })
        // Runs after the listener is registered and replaces the seed 0 with the interceptor's
        // current average.
        messageStream.onNext(latencyInjector.averageLatency)
    }

    override fun getLatency(): Observable<Int> = messageStream
}
