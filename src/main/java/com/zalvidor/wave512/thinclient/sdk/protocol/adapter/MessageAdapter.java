/*
 * Pairs a type adapter with a fixed opcode and operation type, so an object of type T can be built
 * into a whole control message rather than only a payload.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

public abstract class MessageAdapter<T> extends TypeAdapter<T> {
    private final ControlMessage.OpCode opCode;
    private final ControlMessage.OpType opType;

    protected MessageAdapter(final ControlMessage.OpCode opCode, final ControlMessage.OpType opType) {
        this.opCode = opCode;
        this.opType = opType;
    }

    public final ControlMessage.OpCode getOpCode() {
        return opCode;
    }

    public final ControlMessage.OpType getOpType() {
        return opType;
    }

    final public Message toMessage(final T t, final TypeAdapterFactory factory){
        // The header comes from the constructor values, and the subclass's writeTo then fills in
        // the body from t.
        ControlMessage controlMessage = new ControlMessage(opType, opCode);
        writeTo(controlMessage, t, factory);
        return controlMessage;
    }

}
