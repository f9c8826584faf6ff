/*
 * Reads and writes SetEndpointFilterResponse for the SET_ENDPOINT_FILTER opcode with the RESPONSE
 * op type. The payload is a filter id, a list of EndpointPropInfo, an anchor position, an endpoint
 * count and an ErrorCode, in that order in both directions. The three integer fields all use the
 * UInt16 pair of Message methods.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointFilterResponse}.
 */
public final class SetEndpointFilterResponseAdapter extends MessageAdapter<SetEndpointFilterResponse> {

  public SetEndpointFilterResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointFilterResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    // Three readUInt16 calls appear here, and only their position tells filterId, anchorPosition
    // and endpointCount apart. Arguments are evaluated left to right, which matches the
    // constructor's parameter order.
    return new AutoValue_SetEndpointFilterResponse(
        message.readUInt16(),
        TypeAdapter.readList(message, EndpointPropInfo.class, typeAdapterFactory),
        message.readUInt16(),
        message.readUInt16(),
        TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
    );
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterResponse setEndpointFilterResponse, TypeAdapterFactory typeAdapterFactory) {
    message.writeUInt16(setEndpointFilterResponse.filterId());
    TypeAdapter.writeList(message, setEndpointFilterResponse.endpointPropertyInfo(), typeAdapterFactory);
    message.writeUInt16(setEndpointFilterResponse.anchorPosition());
    message.writeUInt16(setEndpointFilterResponse.endpointCount());
    TypeAdapter.writeType(message, setEndpointFilterResponse.error(), typeAdapterFactory);
  }
}
