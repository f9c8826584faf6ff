/*
 * Converts the ENDPOINT_LOOKUP message with the REQUEST op type to and from an
 * EndpointLookupRequest. Three fields go through the type adapter factory: the ChannelId and two
 * EndpointFlags values, include first and then exclude. After them come the page size as a signed
 * 8-bit value, the page number as a signed 16-bit value and the name prefix as a string.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointFlags;

public final class EndpointLookupRequestAdapter extends MessageAdapter<EndpointLookupRequest> {

  public EndpointLookupRequestAdapter() {
    super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.REQUEST);
  }

  @Override
  public EndpointLookupRequest readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Both flag reads use EndpointFlags, so only their position tells them apart: the first
    // becomes includeFlags and the second becomes excludeFlags.
    return new AutoValue_EndpointLookupRequest(TypeAdapter.readType(msg, ChannelId.class, typeAdapters),
        TypeAdapter.readType(msg, EndpointFlags.class, typeAdapters),
        TypeAdapter.readType(msg, EndpointFlags.class, typeAdapters), msg.readInt8(), msg.readInt16(),
        msg.readString());
  }

  @Override
  public void writeTo(Message msg, EndpointLookupRequest parameter, TypeAdapterFactory typeAdapters) {
    TypeAdapter.writeType(msg, parameter.channel(), typeAdapters);
    TypeAdapter.writeType(msg, parameter.includeFlags(), typeAdapters);
    TypeAdapter.writeType(msg, parameter.excludeFlags(), typeAdapters);
    // pageSize is a Java byte, so it ranges from -128 to 127; a page size of 50, for example, fits
    // in the single signed byte.
    msg.writeInt8(parameter.pageSize());
    // pageNumber is a short written in 16 bits, matching readInt16 in readFrom.
    msg.writeInt16(parameter.pageNumber());
    msg.writeString(parameter.nameBeginsWith());
  }
}
