/*
 * Adapts a no-argument Kotlin lambda to Runnable; each run calls it once.
 */
package com.zalvidor.wave512.thinclient.channel

class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() = function()
}
