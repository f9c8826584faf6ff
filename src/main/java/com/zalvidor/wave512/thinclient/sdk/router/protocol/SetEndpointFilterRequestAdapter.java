/*
 * Encodes and decodes SetEndpointFilterRequest for the SET_ENDPOINT_FILTER opcode with the REQUEST
 * op type. readFrom pulls eight fields off the Message in sequence and feeds them to the request
 * builder, while writeTo pushes the same eight fields in the same sequence. Primitive fields use
 * Message's own read and write methods, and structured ones go through TypeAdapter with the
 * supplied factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.AnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFilterType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

/**
 * Adapter for {@link SetEndpointFilterRequest}.
 */

public final class SetEndpointFilterRequestAdapter extends MessageAdapter<SetEndpointFilterRequest> {

  public SetEndpointFilterRequestAdapter() {
    super(ControlMessage.OpCode.SET_ENDPOINT_FILTER, ControlMessage.OpType.REQUEST);
  }

  @Override
  public SetEndpointFilterRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    // Each setter's argument is evaluated as the chain proceeds, so the call order here is the
    // wire order, and moving one setter would shift every later field. All eight setters run
    // before build(), so build() never meets an unset property.
    return SetEndpointFilterRequest.builder()
        .filterId(message.readUInt16())
        .filterType(TypeAdapter.readType(message, EndpointFilterType.class, typeAdapterFactory))
        .channel(TypeAdapter.readType(message, ChannelId.class, typeAdapterFactory))
        .endpointPropertyNamesAndValuesFilter(TypeAdapter.readMap(message, String.class, String.class, typeAdapterFactory))
        .endpointPropertyFilters(message.readString())
        .endpointId(TypeAdapter.readType(message, EndpointId.class, typeAdapterFactory))
        .endpointChangeNotificationThreshold(message.readInt8())
        .anchorInfo(TypeAdapter.readType(message, AnchorInfo.class, typeAdapterFactory))
        .build();
  }

  @Override
  public void writeTo(Message message, SetEndpointFilterRequest setEndpointFilterRequest, TypeAdapterFactory typeAdapterFactory) {
    message.writeUInt16(setEndpointFilterRequest.filterId());
    TypeAdapter.writeType(message, setEndpointFilterRequest.filterType(), typeAdapterFactory);
    TypeAdapter.writeType(message, setEndpointFilterRequest.channel(), typeAdapterFactory);
    TypeAdapter.writeMap(message, setEndpointFilterRequest.endpointPropertyNamesAndValuesFilter(), typeAdapterFactory);
    message.writeString(setEndpointFilterRequest.endpointPropertyFilters());
    TypeAdapter.writeType(message, setEndpointFilterRequest.endpointId(), typeAdapterFactory);
    // The threshold is a byte, so it uses the Int8 pair of Message methods on both sides.
    message.writeInt8(setEndpointFilterRequest.endpointChangeNotificationThreshold());
    TypeAdapter.writeType(message, setEndpointFilterRequest.anchorInfo(), typeAdapterFactory);
  }
}
