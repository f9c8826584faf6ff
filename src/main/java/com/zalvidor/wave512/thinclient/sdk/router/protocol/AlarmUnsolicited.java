/*
 * AutoValue type for an alarm pushed without a request. It carries the request's channel, event
 * type, message type and descriptor, plus a reference id, endpoint, name and source properties.
 * Code outside the generated class builds one through create, while AlarmUnsolicitedAdapter calls
 * the generated constructor directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

@AutoValue
public abstract class AlarmUnsolicited {
    public abstract ChannelId channel();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    public abstract String refId();

    public abstract EndpointId endpoint();

    public abstract String name();

    public abstract Map<String, String> sourceProperties();

    public abstract Map<String, String> descriptor();

    /**
     * Arguments pass straight through in property order, which is also the field order
     * AlarmUnsolicitedAdapter uses on the wire.
     */
    public static AlarmUnsolicited create(
            ChannelId channel,
            EventType eventType,
            MessageType messageType,
            String refId,
            EndpointId endpoint,
            String name,
            Map<String, String> sourceProperties,
            Map<String, String> descriptor) {
        return new AutoValue_AlarmUnsolicited(
                channel,
                eventType,
                messageType,
                refId,
                endpoint,
                name,
                sourceProperties,
                descriptor);
    }
}
