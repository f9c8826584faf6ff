package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * The {@link ChannelActivityError} ERROR message.
 *
 */
@AutoValue
public abstract class ChannelActivityError {

    /**
     * @return the channel id
     */
    public abstract ChannelId channel();

    /**
     * @return the error code
     */
    public abstract ErrorCode error();
}
