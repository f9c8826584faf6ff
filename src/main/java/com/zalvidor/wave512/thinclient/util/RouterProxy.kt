/*
 * Receiver for MessageRouter.listen blocks. Its onMain helpers subscribe to one message type
 * through the router and deliver each message on the main thread.
 */
package com.zalvidor.wave512.thinclient.util

import android.annotation.SuppressLint

import io.reactivex.android.schedulers.AndroidSchedulers

import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

import kotlin.reflect.KClass

class RouterProxy(val router: MessageRouter) {
    @SuppressLint("CheckResult")
    internal inline fun <reified T : Any> KClass<T>.onMain(noinline callback: (T) -> Unit) {
        router.register(T::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)
    }

    @SuppressLint("CheckResult")
    internal inline fun <reified T> onMain(noinline callback: (T) -> Unit) {
        router.register(T::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)
    }
}
