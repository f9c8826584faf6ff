package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * The {@link ClearEndpointFilterError} ERROR message.
 *
 */
@AutoValue
public abstract class ClearEndpointFilterError {

    /**
     * @return the filter id
     */
    public abstract int filterId();

    /**
     * @return the error code
     */
    public abstract ErrorCode error();

}
