package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * The {@link CallMakeRequest} ERROR message.
 *
 */
@AutoValue
public abstract class CallMakeError {

    /**
     * @return the call id
     */
    public abstract int callId();

    public abstract String destination();

    public abstract ErrorCode error();

}
