/*
 * Converts a call-hangup request to and from its wire payload under the CALL_HANGUP opcode and
 * REQUEST op type. The payload is only the 32-bit call id, so writeTo and readFrom each touch a
 * single int.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class CallHangupRequestAdapter extends MessageAdapter<CallHangupRequest> {

    public CallHangupRequestAdapter() {
        super(ControlMessage.OpCode.CALL_HANGUP, ControlMessage.OpType.REQUEST);
    }

    @Override
    public CallHangupRequest readFrom(Message message, TypeAdapterFactory adapterFactory) {
        return new AutoValue_CallHangupRequest(message.readInt32());
    }

    @Override
    public void writeTo(Message message, CallHangupRequest value, TypeAdapterFactory adapterFactory) {
        message.writeInt32(value.callId());
    }
}
