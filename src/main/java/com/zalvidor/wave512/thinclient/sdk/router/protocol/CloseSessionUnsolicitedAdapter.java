/*
 * Converts the CLOSE_SESSION message with the UNSOLICITED op type to and from a
 * CloseSessionUnsolicited. Both fields are encoded through the type adapter factory: first the
 * ErrorCode, then the SubErrorCode. Whatever widths those adapters use, readFrom and writeTo stay
 * symmetric because they visit the fields in the same order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.SubErrorCode;

public final class CloseSessionUnsolicitedAdapter extends MessageAdapter<CloseSessionUnsolicited> {

  public CloseSessionUnsolicitedAdapter() {
    super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.UNSOLICITED);
  }

  @Override
  public CloseSessionUnsolicited readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    // Left-to-right argument evaluation reads ErrorCode before SubErrorCode; swapping the
    // arguments would also swap which bytes each adapter parses.
    return new AutoValue_CloseSessionUnsolicited(TypeAdapter.readType(msg, ErrorCode.class, typeAdapters),
        TypeAdapter.readType(msg, SubErrorCode.class, typeAdapters));
  }

  @Override
  public void writeTo(Message msg, CloseSessionUnsolicited message, TypeAdapterFactory typeAdapters) {
    // Error before sub-error, matching readFrom.
    TypeAdapter.writeType(msg, message.error(), typeAdapters);
    TypeAdapter.writeType(msg, message.subError(), typeAdapters);
  }
}
