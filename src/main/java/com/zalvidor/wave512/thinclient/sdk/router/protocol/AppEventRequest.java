/*
 * AutoValue type for an application event request: channel, event type, message type and
 * descriptor map. Unlike the alarm types, it is built through a nested builder rather than a
 * constructor, and AppEventRequestAdapter fills that builder from the wire.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

@AutoValue
public abstract class AppEventRequest {

    public abstract ChannelId channelId();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    public abstract Map<String, String> descriptor();

    public static Builder builder() {
        return new AutoValue_AppEventRequest.Builder();
    }


    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder channelId(ChannelId channelId);

        public abstract Builder eventType(EventType eventType);

        public abstract Builder messageType(MessageType messageType);

        public abstract Builder descriptor(Map<String, String> descriptor);

        /**
         * None of the properties is marked nullable, so AutoValue's build() throws if any setter
         * was skipped.
         */
        public abstract AppEventRequest build();
    }
}
