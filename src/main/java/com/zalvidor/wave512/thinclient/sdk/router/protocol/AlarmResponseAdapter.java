/*
 * Maps alarm responses, under the ALARM opcode and RESPONSE op type, to and from the wire. The
 * body is only the reference id string, so the factory is never used.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class AlarmResponseAdapter extends MessageAdapter<AlarmResponse> {

    public AlarmResponseAdapter() {
        super(ControlMessage.OpCode.ALARM, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public AlarmResponse readFrom(Message msg, TypeAdapterFactory factory) {
        // If readString yields null, the null check in AutoValue_AlarmResponse throws
        // NullPointerException instead of building a response.
        return new AutoValue_AlarmResponse(msg.readString());
    }

    @Override
    public void writeTo(Message msg, AlarmResponse response, TypeAdapterFactory factory) {
        msg.writeString(response.refId());
    }
}
