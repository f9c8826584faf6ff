/*
 * Stores a ChannelId in a Message as one 32-bit integer field and rebuilds it on read; the factory
 * argument is ignored.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Represents an adapter for a channel ID.
 */
public final class ChannelIdAdapter extends TypeAdapter<ChannelId> {
  @Override
  public ChannelId readFrom(Message message, TypeAdapterFactory factory) {
    // Wraps the raw integer read here; writeTo stores value() into the same 32-bit field, so the
    // two directions mirror each other.
    return new AutoValue_ChannelId(message.readInt32());
  }

  @Override
  public void writeTo(Message message, ChannelId value, TypeAdapterFactory factory) {
    message.writeInt32(value.value());
  }
}
