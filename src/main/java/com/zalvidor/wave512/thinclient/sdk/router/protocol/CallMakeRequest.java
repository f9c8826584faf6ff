package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;

/**
 * The {@link CallMakeRequest} REQUEST message.
 *
 */
@AutoValue
public abstract class CallMakeRequest {

    /**
     * @return the call type
     */
    public abstract CallType type();

    /**
     * @return the source
     */
    public abstract String source();

    /**
     * @return the destination
     */
    public abstract String destination();

}
