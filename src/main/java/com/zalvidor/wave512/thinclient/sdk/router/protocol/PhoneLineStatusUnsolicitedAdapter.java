/*
 * Converts PhoneLineStatusUnsolicited for opcode PHONE_LINE_STATUS with op type UNSOLICITED. The
 * body is a string naming the line, followed by an ErrorCode encoded through the type adapter
 * factory. writeTo emits the two fields in the order readFrom reads them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@SuppressWarnings({"NullableProblems"})
public final class PhoneLineStatusUnsolicitedAdapter extends MessageAdapter<PhoneLineStatusUnsolicited> {

    public PhoneLineStatusUnsolicitedAdapter() {
        super(ControlMessage.OpCode.PHONE_LINE_STATUS, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PhoneLineStatusUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // The string is read first, so the error code that follows starts wherever the string
        // encoding ends.
        String line = message.readString();
        ErrorCode lineState = TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory);

        return new AutoValue_PhoneLineStatusUnsolicited(line, lineState);
    }

    @Override
    public void writeTo(Message message, PhoneLineStatusUnsolicited phone_line_status_unsolicited, TypeAdapterFactory typeAdapterFactory) {
        message.writeString(phone_line_status_unsolicited.phoneLine());
        // The line state is written after the string, matching the read order.
        TypeAdapter.writeType(message, phone_line_status_unsolicited.lineState(), typeAdapterFactory);
    }

}
