package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

/**
 * The {@link ChannelActivityRequest} REQUEST message.
 *
 */
@AutoValue
public abstract class ChannelActivityRequest {

    /**
     * @return the channel id
     */
    public abstract ChannelId channel();
}
