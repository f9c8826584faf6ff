/*
 * Handles the CLOSE_SESSION message with the REQUEST op type, whose body is empty: writeTo adds
 * nothing and readFrom consumes nothing.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CloseSessionRequestAdapter extends MessageAdapter<CloseSessionRequest> {

  public CloseSessionRequestAdapter() {
    super(ControlMessage.OpCode.CLOSE_SESSION, ControlMessage.OpType.REQUEST);
  }

  /**
   * Writes no payload bytes, which matches readFrom reading none.
   */
  @Override
  public void writeTo(Message msg, CloseSessionRequest request, TypeAdapterFactory typeAdapters) {
  }

  /**
   * Builds a fresh empty request without touching msg.
   */
  @Override
  public CloseSessionRequest readFrom(Message msg, TypeAdapterFactory typeAdapters) {
    return new AutoValue_CloseSessionRequest();
  }
}
