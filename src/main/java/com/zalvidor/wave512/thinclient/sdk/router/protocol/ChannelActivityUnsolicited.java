package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

import java.util.List;

/**
 * The {@link ChannelActivityUnsolicited} UNSOLICITED message.
 *
 */
@AutoValue
public abstract class ChannelActivityUnsolicited {

    /**
     * The purpose of this field appears currently to be reserved.
     * The builder always sets this field to 0.
     */
    abstract short reserved();

    /**
     * @return the channel id
     */
    public abstract ChannelId channelId();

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

    /**
     * Gets a builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new AutoValue_ChannelActivityUnsolicited.Builder();
    }

    /**
     * The {@link ChannelActivityUnsolicited} builder.
     *
     */
    @AutoValue.Builder
    public abstract static class Builder {

        abstract Builder reserved(short reserved);

        public abstract Builder channelId(ChannelId channelId);

        public abstract Builder totalEndpoints(short totalEndpoints);

        public abstract Builder endpoints(List<EndpointPropInfo> endpoints);

        abstract ChannelActivityUnsolicited buildInternal();

        public ChannelActivityUnsolicited build() {
            reserved((short) 0); // reserved field is always 0
            return buildInternal();
        }
    }
}
