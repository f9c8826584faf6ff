/*
 * Immutable value pairing a ChannelId with its ChannelProperties for an unsolicited
 * GET_CHANNEL_PROPERTIES message; AutoValue generates its fields, equals, hashCode and toString.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

@AutoValue
public abstract class GetChannelPropertiesUnsolicited {
    public abstract ChannelId channelId();

    public abstract ChannelProperties channelProperties();

    public static GetChannelPropertiesUnsolicited create(ChannelId channelId, ChannelProperties channelProperties) {
        return new AutoValue_GetChannelPropertiesUnsolicited(channelId, channelProperties);
    }
}
