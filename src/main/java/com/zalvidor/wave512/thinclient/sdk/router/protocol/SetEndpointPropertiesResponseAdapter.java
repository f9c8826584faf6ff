/*
 * Reads and writes SetEndpointPropertiesResponse for the SET_ENDPOINT_PROPERTIES opcode with the
 * RESPONSE op type. The response carries only an ErrorCode. readFrom decodes it with TypeAdapter
 * and passes it to the generated value class's constructor, and writeTo encodes error() the same
 * way.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointPropertiesResponse}.
 */
public final class SetEndpointPropertiesResponseAdapter extends MessageAdapter<SetEndpointPropertiesResponse> {

  public SetEndpointPropertiesResponseAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public SetEndpointPropertiesResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    return new AutoValue_SetEndpointPropertiesResponse(TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropertiesResponse setEndpointPropertiesResponse,
                      TypeAdapterFactory typeAdapterFactory) {
    // Writing and reading must both stay a single ErrorCode field, or messages produced here would
    // not decode in readFrom.
    TypeAdapter.writeType(message, setEndpointPropertiesResponse.error(), typeAdapterFactory);
  }
}
