package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * CallAnswer ERROR message.
 */
@AutoValue
public abstract class CallAnswerError {

    /**
     * The ID number of the call that has been answered. The same as in the CallAnswerRequest.
     */
    public abstract int callId();

    /**
     * An error code describing the issue with the call answer.
     */
    public abstract ErrorCode error();
}
