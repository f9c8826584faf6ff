/*
 * Maps SetEndpointPropFilterError to and from a Message for the SET_ENDPOINT_PROP_FILTER opcode
 * with the ERROR op type. The whole payload is one ErrorCode, encoded and decoded through
 * TypeAdapter with the given factory, so readFrom and writeTo each handle exactly one field.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointPropFilterError}.
 */

public final class SetEndpointPropFilterErrorAdapter extends MessageAdapter<SetEndpointPropFilterError> {

  /**
   * The prop-filter request and response adapters use the same opcode; only the ERROR op type sets
   * this one apart.
   */
  public SetEndpointPropFilterErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointPropFilterError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    return new AutoValue_SetEndpointPropFilterError(
        TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
    );
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterError registerGetEndpointsError, TypeAdapterFactory typeAdapterFactory) {
    TypeAdapter.writeType(message, registerGetEndpointsError.error(), typeAdapterFactory);
  }
}
