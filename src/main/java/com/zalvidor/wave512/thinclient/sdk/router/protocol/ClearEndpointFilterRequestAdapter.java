/*
 * Maps the CLEAR_ENDPOINT_FILTER message with the REQUEST op type to and from a
 * ClearEndpointFilterRequest. The whole payload is the filter id as one unsigned 16-bit value, so
 * the type adapter factory goes unused in both directions.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class ClearEndpointFilterRequestAdapter extends MessageAdapter<ClearEndpointFilterRequest> {

  public ClearEndpointFilterRequestAdapter() {
    super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.REQUEST);
  }

  @Override
  public ClearEndpointFilterRequest readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    return new AutoValue_ClearEndpointFilterRequest(msg.readUInt16());
  }

  @Override
  public void writeTo(Message msg, ClearEndpointFilterRequest request, TypeAdapterFactory typeAdapters) {
    // The int filterId is written in 16 bits, the same width readFrom takes back with readUInt16.
    msg.writeUInt16(request.filterId());
  }
}
