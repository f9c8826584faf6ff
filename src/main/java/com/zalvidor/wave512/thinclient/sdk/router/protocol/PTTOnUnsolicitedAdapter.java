/*
 * Converts PTTOnUnsolicited to and from the body of a PTT_ON message with op type UNSOLICITED. The
 * body is a 32-bit call id followed by an ErrorCode that is delegated to the type adapter factory.
 * readFrom and writeTo keep the same field order, so the two methods must change together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@SuppressWarnings({"NullableProblems"})
public final class PTTOnUnsolicitedAdapter extends MessageAdapter<PTTOnUnsolicited> {

    public PTTOnUnsolicitedAdapter() {
        super(ControlMessage.OpCode.PTT_ON, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PTTOnUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        int callId = message.readInt32();
        // The error code is decoded by the adapter that the factory supplies for ErrorCode.class,
        // and it starts right after the call id.
        ErrorCode error = TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory);

        return new AutoValue_PTTOnUnsolicited(callId, error);
    }

    @Override
    public void writeTo(Message message, PTTOnUnsolicited ptt_on_unsolicited, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(ptt_on_unsolicited.callId());
        TypeAdapter.writeType(message, ptt_on_unsolicited.error(), typeAdapterFactory);
    }

}
