/*
 * Immutable reply carrying a channel's identifier and its properties, with equals and hashCode
 * compared by value in the AutoValue-generated subclass.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;

@AutoValue
public abstract class GetChannelPropertiesResponse {
    public abstract ChannelId channelId();

    public abstract ChannelProperties channelProperties();

    /**
     * Sole factory; the generated constructor throws NullPointerException if either argument is
     * null, matching the NonNull annotations.
     */
    public static GetChannelPropertiesResponse create(@NonNull ChannelId channelId, @NonNull ChannelProperties channelProperties) {
        return new AutoValue_GetChannelPropertiesResponse(channelId, channelProperties);
    }
}
