package com.zalvidor.wave512.thinclient.util

import android.annotation.SuppressLint

import atakplugin.wave.SchedulerProvider

import com.zalvidor.wave512.thinclient.sdk.router.MessageRouter

fun MessageRouter.listen(func: RouterProxy.() -> Unit) {
    RouterProxy(this).func()
}

@SuppressLint("CheckResult")
inline fun <reified T> MessageRouter.registerOnMain(noinline callback: (T) -> Unit) {
    this.register(T::class.java)
        .observeOn(SchedulerProvider.mainThread())
        .subscribe(callback)
}
