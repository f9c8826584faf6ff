/*
 * Handles SetEndpointPropFilterResponse for the SET_ENDPOINT_PROP_FILTER opcode with the RESPONSE
 * op type, whose payload is a single ErrorCode. readFrom decodes it through TypeAdapter and wraps
 * it in the generated value class, and writeTo emits the response's error() the same way.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointPropFilterResponse}.
 */
public final class SetEndpointPropFilterResponseAdapter extends MessageAdapter<SetEndpointPropFilterResponse> {

  /**
   * Only the RESPONSE op type distinguishes this adapter from the ERROR one, which carries the
   * same single-ErrorCode payload.
   */
  public SetEndpointPropFilterResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointPropFilterResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    return new AutoValue_SetEndpointPropFilterResponse(TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterResponse registerGetEndpointsResponse, TypeAdapterFactory typeAdapterFactory) {
    TypeAdapter.writeType(message, registerGetEndpointsResponse.error(), typeAdapterFactory);
  }
}
