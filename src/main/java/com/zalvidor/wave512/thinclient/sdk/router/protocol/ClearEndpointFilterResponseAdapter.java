/*
 * Converts the CLEAR_ENDPOINT_FILTER message with the RESPONSE op type to and from a
 * ClearEndpointFilterResponse. The layout matches the error adapter for the same opcode: an
 * unsigned 16-bit filter id followed by an ErrorCode handled by the type adapter factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class ClearEndpointFilterResponseAdapter extends MessageAdapter<ClearEndpointFilterResponse> {

  public ClearEndpointFilterResponseAdapter() {
    super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public ClearEndpointFilterResponse readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Arguments are evaluated left to right, so the 16-bit filter id is read before the ErrorCode,
    // mirroring writeTo.
    return new AutoValue_ClearEndpointFilterResponse(msg.readUInt16(),
        TypeAdapter.readType(msg, ErrorCode.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, ClearEndpointFilterResponse response, TypeAdapterFactory typeAdapters) {
    // Filter id first, then error code; changing this order breaks readFrom's parsing of the
    // message.
    msg.writeUInt16(response.filterId());
    TypeAdapter.writeType(msg, response.error(), typeAdapters);
  }
}
