/*
 * Holds a channel's id and name, copied once from a WtcpChannelInfo when constructed; the id then
 * stays fixed, while the public name field can still be reassigned directly.
 */
package com.zalvidor.wave512.thinclient.client;

import com.zalvidor.wave512.thinclient.protocol.types.WtcpChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

@Deprecated
public class WtcClientChannel
{
    private final ChannelId id;
    public String name;

    public WtcClientChannel(final WtcClientChannelManager context, final WtcpChannelInfo channelInfo)
    {
        // Null is rejected up front, before its id and name are read.
        if (channelInfo == null)
        {
            throw new IllegalArgumentException("channelInfo cannot be null");
        }

        id = channelInfo.getId();
        name = channelInfo.getName();
    }

    public ChannelId getIdSession()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
