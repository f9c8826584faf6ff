/*
 * Immutable request pairing a channel with the names of the properties to fetch; AutoValue
 * generates the implementing class.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@AutoValue
public abstract class GetChannelPropertiesRequest {
    public abstract ChannelId channel();

    public abstract List<String> propertyNames();

    /**
     * Sole factory; the generated constructor throws NullPointerException if either argument is
     * null.
     */
    public static GetChannelPropertiesRequest create(@NonNull ChannelId channel, @NonNull List<String> propertyNames) {
        return new AutoValue_GetChannelPropertiesRequest(channel, propertyNames);
    }
}
