package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;

/**
 * CallAnswer REQUEST message.
 */
@AutoValue
public abstract class CallAnswerRequest {

    /**
     * The ID number of the call being answered.
     */
    public abstract int callId();
}
