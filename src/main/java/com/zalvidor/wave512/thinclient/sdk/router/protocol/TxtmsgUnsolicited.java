/*
 * Immutable value for a text message pushed to the client. It records the sender's endpoint, user
 * name and properties, the destination channel and endpoint, the message text and a 32-bit server
 * time. destinationEndpointId() is package-private while its builder setter is public, so code
 * outside the package can set that field but not read it.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

@AutoValue
abstract public class TxtmsgUnsolicited {

    abstract public EndpointId sourceEndpoint();

    abstract public String sourceUserName();

    abstract public ChannelId destinationChannel();

    abstract EndpointId destinationEndpointId();

    abstract public String message();

    abstract public int serverTime();

    abstract public EndpointProperties sourceEndpointProperties();

    /**
     * Returns a new, empty builder on each call; all seven properties must be set on it before
     * build() succeeds.
     */
    public static Builder builder() {
        return new AutoValue_TxtmsgUnsolicited.Builder();
    }

    @AutoValue.Builder
    abstract public static class Builder {

        abstract public Builder sourceEndpoint(EndpointId sourceEndpoint);

        abstract public Builder sourceUserName(String sourceUserName);

        abstract public Builder destinationChannel(ChannelId destinationChannel);

        abstract public Builder destinationEndpointId(EndpointId destinationEndpointId);

        abstract public Builder message(String message);

        abstract public Builder serverTime(int serverTime);

        abstract public Builder sourceEndpointProperties(EndpointProperties sourceEndpointProperties);

        abstract public TxtmsgUnsolicited build();
    }
}
