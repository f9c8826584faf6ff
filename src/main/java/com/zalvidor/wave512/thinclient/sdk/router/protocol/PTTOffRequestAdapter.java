/*
 * Serializes PTTOffRequest for PTT_OFF with the REQUEST op type. The whole body is one 32-bit call
 * id, so readFrom and writeTo each handle exactly one int.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class PTTOffRequestAdapter extends MessageAdapter<PTTOffRequest> {

    public PTTOffRequestAdapter() {
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTOffRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // No type adapter factory is needed because the only field is a primitive int read
        // straight from the message.
        return new AutoValue_PTTOffRequest(
                message.readInt32()
        );
    }

    @Override
    public void writeTo(Message message, PTTOffRequest request, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(request.callId());
    }
}
