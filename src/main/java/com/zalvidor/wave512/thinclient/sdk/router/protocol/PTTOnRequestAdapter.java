/*
 * Maps PTTOnRequest to the body of a PTT_ON REQUEST message and back. The body is a single 32-bit
 * call id and holds no error code, unlike the other PTT_ON adapters. writeTo emits exactly the
 * field that readFrom consumes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

@SuppressWarnings({"NullableProblems"})
public final class PTTOnRequestAdapter extends MessageAdapter<PTTOnRequest> {

    public PTTOnRequestAdapter() {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTOnRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        int callId = message.readInt32();

        // The value is built directly from the single field that was read.
        return new AutoValue_PTTOnRequest(callId);
    }

    @Override
    public void writeTo(Message message, PTTOnRequest ptt_on_request, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(ptt_on_request.callId());
    }

}
