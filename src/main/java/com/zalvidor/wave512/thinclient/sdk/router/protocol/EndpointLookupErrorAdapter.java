/*
 * Converts the ENDPOINT_LOOKUP message with the ERROR op type to and from an EndpointLookupError.
 * Both fields are encoded by the type adapter factory, first the ChannelId and then the ErrorCode,
 * and readFrom and writeTo keep that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class EndpointLookupErrorAdapter extends MessageAdapter<EndpointLookupError> {

  public EndpointLookupErrorAdapter() {
    super(ControlMessage.OpCode.ENDPOINT_LOOKUP, ControlMessage.OpType.ERROR);
  }

  @Override
  public EndpointLookupError readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // The channel is evaluated and read before the error code, because Java evaluates constructor
    // arguments left to right.
    return new AutoValue_EndpointLookupError(TypeAdapter.readType(msg, ChannelId.class, typeAdapters),
        TypeAdapter.readType(msg, ErrorCode.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, EndpointLookupError parameter, TypeAdapterFactory typeAdapters) {
    // Channel then error, mirroring readFrom; reordering would desynchronise the two directions.
    TypeAdapter.writeType(msg, parameter.channel(), typeAdapters);
    TypeAdapter.writeType(msg, parameter.error(), typeAdapters);
  }
}
