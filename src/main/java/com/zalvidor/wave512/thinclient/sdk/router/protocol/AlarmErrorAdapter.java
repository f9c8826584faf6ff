/*
 * Converts alarm error messages between their wire form and AlarmError. The constructor ties the
 * adapter to the ALARM opcode with the ERROR op type. readFrom decodes the one ErrorCode through
 * the type adapter the factory supplies, and writeTo encodes it the same way.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class AlarmErrorAdapter extends MessageAdapter<AlarmError> {

    public AlarmErrorAdapter() {
        // Same ALARM opcode as the request, response and unsolicited alarm adapters; only the
        // ERROR op type sets this one apart.
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.ERROR);
    }

    @Override
    public AlarmError readFrom(Message msg, TypeAdapterFactory factory) {
        return new AutoValue_AlarmError(TypeAdapter.readType(msg, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(Message msg, AlarmError alarmError, TypeAdapterFactory factory) {
        TypeAdapter.writeType(msg, alarmError.error(), factory);
    }
}
