/*
 * Converts a ControlMessage with the UNSOLICITED op type to and from an EndpointCountChanged. It
 * is registered under the SET_ENDPOINT_FILTER opcode rather than an opcode of its own. The payload
 * is three unsigned 16-bit values, and the type adapter factory is unused.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class EndpointCountChangedAdapter extends MessageAdapter<EndpointCountChanged> {

  public EndpointCountChangedAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public EndpointCountChanged readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // The three reads run left to right and fill filterId, endpointCount and anchorPosition in
    // that order.
    return new AutoValue_EndpointCountChanged(msg.readUInt16(), msg.readUInt16(), msg.readUInt16());
  }

  @Override
  public void writeTo(Message msg, EndpointCountChanged response, TypeAdapterFactory typeAdapters) {
    // Same order as readFrom; each int goes into 16 bits.
    msg.writeUInt16(response.filterId());
    msg.writeUInt16(response.endpointCount());
    msg.writeUInt16(response.anchorPosition());
  }
}
