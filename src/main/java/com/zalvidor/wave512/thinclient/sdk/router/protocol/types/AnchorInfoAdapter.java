/*
 * Encodes an AnchorInfo as a 32-bit anchor value, then an AnchorType written through its adapter,
 * then 16-bit before and after counts, and decodes it in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Anchor information adapter. */
public final class AnchorInfoAdapter extends TypeAdapter<AnchorInfo> {
  @Override
  public AnchorInfo readFrom(final Message message, final TypeAdapterFactory factory) {
    // The builder chain evaluates its arguments in call order, so this chain, not the order in
    // which the builder declares its setters, fixes the wire layout.
    return AnchorInfo.builder()
        .anchorValue(message.readInt32())
        .anchorType(readType(message, AnchorType.class, factory))
        .before(message.readInt16())
        .after(message.readInt16())
        .build();
  }

  @Override
  public void writeTo(
      final Message message, final AnchorInfo value, final TypeAdapterFactory factory) {
    message.writeInt32(value.anchorValue());
    writeType(message, value.anchorType(), factory);
    message.writeInt16(value.before());
    message.writeInt16(value.after());
  }
}
