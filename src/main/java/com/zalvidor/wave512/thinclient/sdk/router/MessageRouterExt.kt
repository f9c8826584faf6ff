package com.zalvidor.wave512.thinclient.sdk.router

fun MessageRouter.sendMessage(message: Any) = sendRequest(message, Void::class.java, Void::class.java).a1 { response, error ->
}.dispose()
