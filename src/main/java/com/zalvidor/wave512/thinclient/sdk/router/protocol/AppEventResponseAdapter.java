/*
 * Handles application event responses under the APPEVENT opcode and RESPONSE op type. The body is
 * a single reference id string, written and read directly on the message without the factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final class AppEventResponseAdapter extends MessageAdapter<AppEventResponse> {

    public AppEventResponseAdapter() {
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public AppEventResponse readFrom(Message msg, TypeAdapterFactory factory) {
        // Only one string is read, and it becomes the reference id; no type adapter is involved.
        return new AutoValue_AppEventResponse(msg.readString());
    }

    @Override
    public void writeTo(Message msg, AppEventResponse response, TypeAdapterFactory factory) {
        msg.writeString(response.refId());
    }
}
