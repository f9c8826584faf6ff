/*
 * AutoValue type for an application event pushed without a request. It has the same eight
 * properties as an unsolicited alarm and a builder that AppEventUnsolicitedAdapter fills. It also
 * offers frequencyId, a lookup of one fixed key in the descriptor map.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

import javax.annotation.Nullable;

@AutoValue
public abstract class AppEventUnsolicited {

    /**
     * Descriptor key whose value frequencyId returns.
     */
    private static final String DESCRIPTOR_FREQUENCY = "FRQ";

    public abstract ChannelId channelId();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    public abstract String refId();

    public abstract EndpointId endpointId();

    public abstract String name();

    public abstract Map<String, String> sourceProperties();

    public abstract Map<String, String> descriptor();

    public static Builder builder() {
        return new AutoValue_AppEventUnsolicited.Builder();
    }

    /**
     * A plain map lookup, so null means the FRQ key is absent or mapped to null. The descriptor
     * itself is non-null once built, because it is not marked nullable.
     */
    @Nullable
    public String frequencyId() {
        return descriptor().get(DESCRIPTOR_FREQUENCY);
    }


    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder channelId(ChannelId channelId);

        public abstract Builder eventType(EventType eventType);

        public abstract Builder messageType(MessageType messageType);

        public abstract Builder refId(String refId);

        public abstract Builder endpointId(EndpointId endpointId);

        public abstract Builder name(String name);

        public abstract Builder sourceProperties(Map<String, String> sourceProperties);

        public abstract Builder descriptor(Map<String, String> descriptor);

        public abstract AppEventUnsolicited build();
    }
}
