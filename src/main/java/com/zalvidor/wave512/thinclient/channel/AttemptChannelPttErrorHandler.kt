/*
 * An RxJava error callback, kept as one shared object, that discards each Throwable.
 */
package com.zalvidor.wave512.thinclient.channel

import io.reactivex.functions.Consumer

internal object AttemptChannelPttErrorHandler : Consumer<Throwable> {
    override fun accept(value : Throwable) {
        // Errors are ignored.
    }
}
