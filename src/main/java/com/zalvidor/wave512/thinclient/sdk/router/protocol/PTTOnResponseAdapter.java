/*
 * Reads and writes PTTOnResponse for opcode PTT_ON with op type RESPONSE. Each body carries a
 * 32-bit call id and then an ErrorCode encoded by the type adapter factory. The wire layout is the
 * same as for PTT_ON ERROR and UNSOLICITED, so the opcode and op type given to the base are what
 * choose this adapter.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@SuppressWarnings({"NullableProblems"})
public final class PTTOnResponseAdapter extends MessageAdapter<PTTOnResponse> {

    public PTTOnResponseAdapter() {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public PTTOnResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        int callId = message.readInt32();
        ErrorCode error = TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory);

        return new AutoValue_PTTOnResponse(callId, error);
    }

    @Override
    public void writeTo(Message message, PTTOnResponse ptt_on_response, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(ptt_on_response.callId());
        // The error is written after the call id, in the order readFrom expects.
        TypeAdapter.writeType(message, ptt_on_response.error(), typeAdapterFactory);
    }

}
