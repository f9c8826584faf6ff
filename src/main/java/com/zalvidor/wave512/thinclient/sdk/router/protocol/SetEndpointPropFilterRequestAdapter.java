/*
 * Converts SetEndpointPropFilterRequest to and from a Message for the SET_ENDPOINT_PROP_FILTER
 * opcode with the REQUEST op type. The filter type comes first, through TypeAdapter, and the
 * filter string follows as a Message string. writeTo keeps that same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropFilterType;

/**
 * Adapter for {@link SetEndpointPropFilterRequest}.
 */
public final class SetEndpointPropFilterRequestAdapter extends MessageAdapter<SetEndpointPropFilterRequest> {

  public SetEndpointPropFilterRequestAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_PROP_FILTER, ControlMessage.OpType.REQUEST);
  }

  @Override
  public SetEndpointPropFilterRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    // The generated constructor is called directly because the request class has no factory.
    // Left-to-right argument evaluation reads the filter type before the string, which matches its
    // parameter order.
    return new AutoValue_SetEndpointPropFilterRequest(TypeAdapter.readType(message, EndpointPropFilterType.class, typeAdapterFactory), message.readString());
  }

  @Override
  public void writeTo(Message message, SetEndpointPropFilterRequest registerGetEndpointsRequest, TypeAdapterFactory typeAdapterFactory) {
    TypeAdapter.writeType(message, registerGetEndpointsRequest.filterType(), typeAdapterFactory);
    message.writeString(registerGetEndpointsRequest.filterString());
  }
}
