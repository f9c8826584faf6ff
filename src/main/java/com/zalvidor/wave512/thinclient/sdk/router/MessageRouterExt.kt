/*
 * Sends a message through the router, ignoring any response, and disposes the subscription
 * immediately.
 */
package com.zalvidor.wave512.thinclient.sdk.router

fun MessageRouter.sendMessage(message: Any) = sendRequest(message, Void::class.java, Void::class.java).subscribe { response, error ->
}.dispose()
