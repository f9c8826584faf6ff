/*
 * Extensions on MessageRouter: listen opens a RouterProxy block, and registerOnMain subscribes to
 * one message type on the main thread.
 */
package com.zalvidor.wave512.thinclient.util

import android.annotation.SuppressLint

import io.reactivex.android.schedulers.AndroidSchedulers

import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

fun MessageRouter.listen(func: RouterProxy.() -> Unit) {
    RouterProxy(this).func()
}

@SuppressLint("CheckResult")
inline fun <reified T> MessageRouter.registerOnMain(noinline callback: (T) -> Unit) {
    // The returned subscription is not kept, so the CheckResult lint warning is suppressed.
    this.register(T::class.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback)
}
