/*
 * Encodes a ChannelIdErrorCode as its channel ID followed by its error code, and delegates each
 * part to the adapter that the factory supplies for that type.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Channel ID and error code adapter. */
public final class ChannelIdErrorCodeAdapter extends TypeAdapter<ChannelIdErrorCode> {
  @Override
  public ChannelIdErrorCode readFrom(final Message message, final TypeAdapterFactory factory) {
    // Java evaluates arguments left to right, so the channel ID is read before the error code,
    // which matches the order writeTo emits them.
    return new AutoValue_ChannelIdErrorCode(
        readType(message, ChannelId.class, factory), readType(message, ErrorCode.class, factory));
  }

  @Override
  public void writeTo(
      final Message message,
      final ChannelIdErrorCode value,
      final TypeAdapterFactory factory) {
    writeType(message, value.channelId(), factory);
    writeType(message, value.errorCode(), factory);
  }
}
