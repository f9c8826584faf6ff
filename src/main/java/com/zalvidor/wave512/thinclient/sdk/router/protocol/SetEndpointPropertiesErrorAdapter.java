/*
 * Converts SetEndpointPropertiesError to and from a Message for the SET_ENDPOINT_PROPERTIES opcode
 * with the ERROR op type. Its whole payload is one ErrorCode, decoded and encoded through
 * TypeAdapter with the factory passed to each call.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link SetEndpointPropertiesError}.
 */
public final class SetEndpointPropertiesErrorAdapter extends MessageAdapter<SetEndpointPropertiesError> {

  /**
   * The payload matches SetEndpointPropertiesResponseAdapter exactly; only the ERROR op type
   * passed here sets the two apart.
   */
  public SetEndpointPropertiesErrorAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROPERTIES, ControlMessage.OpType.ERROR);
  }

  @Override
  public SetEndpointPropertiesError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    return new AutoValue_SetEndpointPropertiesError(TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory));
  }

  @Override
  public void writeTo(Message message, SetEndpointPropertiesError setEndpointPropertiesError,
                      TypeAdapterFactory typeAdapterFactory) {
    TypeAdapter.writeType(message, setEndpointPropertiesError.error(), typeAdapterFactory);
  }
}
