package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * CallHangup ERROR message.
 */
@AutoValue
public abstract class CallHangupError {

    /**
     * The ID number of the call being hung up. The same ID number as in the CallHangupRequest.
     */
    public abstract int callId();

    /**
     * An error code describing the issue with the call hangup.
     */
    public abstract ErrorCode error();
}
