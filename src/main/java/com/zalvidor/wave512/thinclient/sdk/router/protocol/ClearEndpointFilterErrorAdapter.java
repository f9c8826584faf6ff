/*
 * Converts the CLEAR_ENDPOINT_FILTER message with the ERROR op type to and from a
 * ClearEndpointFilterError. Both readFrom and writeTo handle the same two fields in the same
 * order: the filter id as an unsigned 16-bit value, then an ErrorCode passed through the type
 * adapter factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class ClearEndpointFilterErrorAdapter extends MessageAdapter<ClearEndpointFilterError> {

  public ClearEndpointFilterErrorAdapter() {
    super(ControlMessage.OpCode.CLEAR_ENDPOINT_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public ClearEndpointFilterError readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Java evaluates constructor arguments left to right, so the filter id is consumed before the
    // error code, matching the order writeTo emits them.
    return new AutoValue_ClearEndpointFilterError(msg.readUInt16(),
        TypeAdapter.readType(msg, ErrorCode.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, ClearEndpointFilterError error, TypeAdapterFactory typeAdapters) {
    // The int filterId goes out in a 16-bit unsigned field, the same width readFrom consumes.
    msg.writeUInt16(error.filterId());
    TypeAdapter.writeType(msg, error.error(), typeAdapters);
  }
}
