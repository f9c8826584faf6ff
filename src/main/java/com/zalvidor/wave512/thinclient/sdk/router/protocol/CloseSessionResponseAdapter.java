/*
 * Handles the CLOSE_SESSION message with the RESPONSE op type, whose body is empty: writeTo adds
 * nothing and readFrom consumes nothing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CloseSessionResponseAdapter extends MessageAdapter<CloseSessionResponse> {

  public CloseSessionResponseAdapter() {
    super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.RESPONSE);
  }

  /**
   * Writes no payload bytes, which matches readFrom reading none.
   */
  @Override
  public void writeTo(Message msg, CloseSessionResponse response, TypeAdapterFactory typeAdapters) {
  }

  /**
   * Returns a new empty response without reading from msg.
   */
  @Override
  public CloseSessionResponse readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    return new AutoValue_CloseSessionResponse();
  }
}
