/*
 * Encodes and decodes application event errors under the APPEVENT opcode and ERROR op type. The
 * only content is an ErrorCode, handled by the type adapter the factory supplies.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final class AppEventErrorAdapter extends MessageAdapter<AppEventError> {

    public AppEventErrorAdapter() {
        // Shares the ERROR op type with AlarmErrorAdapter; the APPEVENT opcode is what
        // distinguishes the two.
        super(ControlMessage.OpCode.APPEVENT, ControlMessage.OpType.ERROR);
    }

    @Override
    public AppEventError readFrom(Message msg, TypeAdapterFactory factory) {
        return new AutoValue_AppEventError(TypeAdapter.readType(msg, ErrorCode.class, factory));
    }

    @Override
    public void writeTo(Message msg, AppEventError error, TypeAdapterFactory factory) {
        // The accessor here is errorCode() rather than AlarmError's error(), but the wire content
        // is the same single ErrorCode.
        TypeAdapter.writeType(msg, error.errorCode(), factory);
    }
}
