/*
 * Encodes and decodes TxtmsgError for the TXTMSG opcode with the ERROR op type. The payload is a
 * text length followed by an ErrorCode, written and read in that order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Adapter for {@link TxtmsgError}
 */
public final class TxtmsgErrorAdapter extends MessageAdapter<TxtmsgError> {

  public TxtmsgErrorAdapter() {
    super(ControlMessage.OpCode.TXTMSG, ControlMessage.OpType.ERROR);
  }

  @Override
  public TxtmsgError readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
    // The text length goes through the signed Int16 pair of Message methods, not the UInt16 pair
    // the SET_ENDPOINT_FILTER adapters use for filter ids, so writeTo must keep writeInt16 to
    // match.
    return new AutoValue_TxtmsgError(
        message.readInt16(),
        TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
    );
  }

  @Override
  public void writeTo(Message message,
                      TxtmsgError error,
                      TypeAdapterFactory typeAdapterFactory) {
    message.writeInt16(error.textLength());
    TypeAdapter.writeType(message, error.error(), typeAdapterFactory);
  }
}
