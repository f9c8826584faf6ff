/*
 * Reads and writes an EndpointId as one string, building the AutoValue class directly, which gives
 * the same result as EndpointId.create and the same wire format as EndpointId.Adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/** Endpoint ID adapter. */
public final class EndpointIdAdapter extends TypeAdapter<EndpointId> {
  @Override
  public EndpointId readFrom(final Message message, final TypeAdapterFactory factory) {
    return new AutoValue_EndpointId(message.readString());
  }

  @Override
  public void writeTo(
      final Message message, final EndpointId value, final TypeAdapterFactory factory) {
    message.writeString(value.value());
  }
}
