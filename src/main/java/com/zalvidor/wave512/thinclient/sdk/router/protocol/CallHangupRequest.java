package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

/**
 * CallHangup REQUEST message.
 */
@AutoValue
public abstract class CallHangupRequest {

    /**
     * The ID number of the call being hung up.
     */
    public abstract int callId();
}
