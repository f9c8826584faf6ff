/*
 * Converts SetEndpointFilterError values to and from a Message for the SET_ENDPOINT_FILTER opcode
 * with the ERROR op type. readFrom takes a filter id and then an ErrorCode, and writeTo emits the
 * same two fields in the same order. A change to either method has to be mirrored in the other.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointFilterError}.
 */
public final class SetEndpointFilterErrorAdapter extends MessageAdapter<SetEndpointFilterError> {

  public SetEndpointFilterErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointFilterError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    // Java evaluates constructor arguments left to right, so the filter id is read before the
    // ErrorCode, matching the order writeTo uses.
    return new AutoValue_SetEndpointFilterError(
        message.readUInt16(),
        TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
    );
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterError setEndpointFilterError, TypeAdapterFactory typeAdapterFactory) {
    message.writeUInt16(setEndpointFilterError.filterId());
    TypeAdapter.writeType(message, setEndpointFilterError.error(), typeAdapterFactory);
  }
}
