/*
 * Sends EndpointFlags as a raw signed 32-bit int with no interpretation, so unknown or high bits
 * survive a read and a write unchanged.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Endpoint flags adapter. */
public final class EndpointFlagsAdapter extends TypeAdapter<EndpointFlags> {
  @Override
  public EndpointFlags readFrom(final Message message, final TypeAdapterFactory factory) {
    // Has the same effect as from: builder() seeds zero, and the word that was read then replaces
    // it.
    return EndpointFlags.builder().endpointFlags(message.readInt32()).build();
  }

  @Override
  public void writeTo(
      final Message message, final EndpointFlags value, final TypeAdapterFactory factory) {
    message.writeInt32(value.endpointFlags());
  }
}
