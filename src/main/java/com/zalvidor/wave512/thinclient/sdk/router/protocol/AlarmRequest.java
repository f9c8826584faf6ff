/*
 * AutoValue type for an alarm request: channel, event type, message type and a String-to-String
 * descriptor map. AlarmRequestAdapter reads and writes these in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EventType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.MessageType;

import java.util.Map;

@AutoValue
public abstract class AlarmRequest {
    public abstract ChannelId channel();

    public abstract EventType eventType();

    public abstract MessageType messageType();

    /**
     * The generated constructor rejects null here, so a request with no descriptor entries must
     * carry an empty map.
     */
    public abstract Map<String, String> descriptor();
}
