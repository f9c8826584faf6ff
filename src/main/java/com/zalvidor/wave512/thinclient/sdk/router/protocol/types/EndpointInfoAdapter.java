/*
 * Encodes EndpointInfo as an ID string, a flag word and a name string, and delegates the ID and
 * flags to the factory's adapters.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Endpoint information adapter. */
public final class EndpointInfoAdapter extends TypeAdapter<EndpointInfo> {
  @Override
  public EndpointInfo readFrom(final Message message, final TypeAdapterFactory factory) {
    // The builder calls run in order, so reading follows the ID, flags, name sequence that writeTo
    // uses; reordering either side misaligns every later field.
    return EndpointInfo.builder()
        .endpointId(readType(message, EndpointId.class, factory))
        .endpointFlags(readType(message, EndpointFlags.class, factory))
        .endpointName(message.readString())
        .build();
  }

  @Override
  public void writeTo(
      final Message message, final EndpointInfo value, final TypeAdapterFactory factory) {
    writeType(message, value.endpointId(), factory);
    writeType(message, value.endpointFlags(), factory);
    message.writeString(value.endpointName());
  }
}
