/*
 * Converts the ENDPOINT_LOOKUP message with the RESPONSE op type to and from an
 * EndpointLookupResponse. The channel is encoded through the type adapter factory. It is followed
 * by two signed 16-bit values, the page number and then the page count, and finally a list of
 * EndpointInfo elements.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointInfo;

public final class EndpointLookupResponseAdapter extends MessageAdapter<EndpointLookupResponse> {

  public EndpointLookupResponseAdapter() {
    super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.RESPONSE);
  }

  @Override
  public EndpointLookupResponse readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Both int16 reads look the same; the first becomes pageNumber and the second nrOfPages, by
    // left-to-right argument order.
    return new AutoValue_EndpointLookupResponse(TypeAdapter.readType(msg, ChannelId.class, typeAdapters),
        msg.readInt16(), msg.readInt16(), TypeAdapter.readList(msg, EndpointInfo.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, EndpointLookupResponse parameter, TypeAdapterFactory typeAdapters) {
    TypeAdapter.writeType(msg, parameter.channel(), typeAdapters);
    // The page number precedes the page count, matching readFrom.
    msg.writeInt16(parameter.pageNumber());
    msg.writeInt16(parameter.nrOfPages());
    // The list goes last, so readFrom can build it after the fixed-width fields.
    TypeAdapter.writeList(msg, parameter.endpoints(), typeAdapters);
  }
}
