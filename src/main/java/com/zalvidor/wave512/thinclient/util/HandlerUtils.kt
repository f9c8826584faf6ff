/*
 * Runs code on the Android main thread through one shared Handler bound to the main looper.
 */
package com.zalvidor.wave512.thinclient.util

import android.os.Handler
import android.os.Looper

object HandlerUtils {
    val handler: Handler = Handler(Looper.getMainLooper())

    fun runOnUiThread(runnable: () -> Unit) {
        // When already on the main thread, the block runs at once, before this call returns.
        if (Thread.currentThread() == handler.looper.thread) {
            runnable()
        } else {
            handler.post { runnable() }
        }
    }
}
