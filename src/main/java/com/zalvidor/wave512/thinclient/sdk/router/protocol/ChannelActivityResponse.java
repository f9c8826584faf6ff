package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

/**
 * The {@link ChannelActivityResponse} RESPONSE message.
 *
 */
@AutoValue
public abstract class ChannelActivityResponse {

    /**
     * @return the channel id
     */
    public abstract ChannelId channelId();

    /**
     * The purpose of this field appears currently to be reserved.
     */
    abstract short reserved();

    /**
     * The total number of endpoints active on the channel (as opposed to)
     * the counts within {@link #endpoints()} which may be more limited.
     *
     * @return the total number of endpoints active on the channel
     */
    public abstract short totalEndpoints();

    /**
     * @return the list of endpoints that can be known about
     */
    public abstract List<EndpointPropInfo> endpoints();
}
