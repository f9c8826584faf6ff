/*
 * Reads and writes ChannelInfo in a fixed order: the channel ID through the factory's adapter,
 * then a 16-bit reserved value, then the name string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Channel information adapter. */
public final class ChannelInfoAdapter extends TypeAdapter<ChannelInfo> {
  @Override
  public ChannelInfo readFrom(final Message message, final TypeAdapterFactory factory) {
    // The reserved value is kept as read, so a read followed by a write echoes it unchanged; it
    // builds the AutoValue class directly because create would zero it.
    return new AutoValue_ChannelInfo(
        readType(message, ChannelId.class, factory), message.readInt16(), message.readString());
  }

  @Override
  public void writeTo(
      final Message message, final ChannelInfo value, final TypeAdapterFactory factory) {
    writeType(message, value.channelId(), factory);
    message.writeInt16(value.reserved());
    message.writeString(value.channelName());
  }
}
