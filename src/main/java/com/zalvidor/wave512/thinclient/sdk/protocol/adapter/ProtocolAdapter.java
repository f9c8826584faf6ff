/*
 * Converts between protocol messages and objects using two registries. Message adapters are chosen
 * by the incoming message or by the outgoing object's class. Type adapters are passed down to
 * handle nested fields.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

public class ProtocolAdapter {
    private final TypeAdapterFactory typeAdapters = new TypeAdapterFactory();
    private final MessageAdapterFactory messageAdapters = new MessageAdapterFactory();

    /**
     * Overload resolution picks this method for a MessageAdapter-typed argument, so such an
     * adapter lands only in the message registry, not the type registry.
     */
    public void addAdapter(MessageAdapter ma) {
        messageAdapters.add(ma);
    }

    public <T> T fromMessage(ControlMessage message) {
        MessageAdapter adapter = messageAdapters.getMessageAdapter(message);
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no MessageAdapter added for " + message);
        }
        return (T) adapter.readFrom(message, typeAdapters);
    }

    public <T> Message toMessage(T object){
        MessageAdapter adapter = messageAdapters.getMessageAdapter(object.getClass());
        if (adapter == null) {
            throw new IllegalArgumentException("Can't write message - no TypeAdapter added for " + object + ", class: " + object.getClass());
        }
        return adapter.toMessage(object, typeAdapters);
    }

    public void addAdapter(TypeAdapter ta){
        typeAdapters.add(ta);
    }

}
