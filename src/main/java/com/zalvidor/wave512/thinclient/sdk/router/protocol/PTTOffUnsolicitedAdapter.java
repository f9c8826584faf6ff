/*
 * Converts PTTOffUnsolicited values to and from the body of a message with opcode PTT_OFF and op
 * type UNSOLICITED. The body is a 32-bit call id followed by an ErrorCode, which is encoded
 * through the supplied type adapter factory. readFrom and writeTo handle the fields in the same
 * order, so a change to one must be mirrored in the other.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@SuppressWarnings({"NullableProblems"})
public final class PTTOffUnsolicitedAdapter extends MessageAdapter<PTTOffUnsolicited> {

    public PTTOffUnsolicitedAdapter() {
        // This opcode and op type pair is what ties this adapter to PTT_OFF unsolicited messages.
        super(ControlMessage.OpCode.PTT_OFF, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PTTOffUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        int callId = message.readInt32();
        // The error code is read only after the call id has been consumed, because fields are
        // taken from the message in sequence.
        ErrorCode error = TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory);

        return new AutoValue_PTTOffUnsolicited(callId, error);
    }

    @Override
    public void writeTo(Message message, PTTOffUnsolicited ptt_off_unsolicited, TypeAdapterFactory typeAdapterFactory) {
        message.writeInt32(ptt_off_unsolicited.callId());
        TypeAdapter.writeType(message, ptt_off_unsolicited.error(), typeAdapterFactory);
    }

}
