/*
 * Registry of message adapters keyed by the class each adapter reports from getType(), so adding a
 * second adapter for the same class replaces the first. Lookup works either by matching a control
 * message's op code and op type, or by finding a registered class that the requested type can be
 * assigned to. Both lookups scan the whole map and return null when nothing matches.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import androidx.annotation.Nullable;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageAdapterFactory {
    private final HashMap<Class<?>, MessageAdapter<?>> adapters;

    public MessageAdapterFactory() {
        adapters = new HashMap<>();
    }

    public void add(MessageAdapter<?> typeAdapter) {
        adapters.put(typeAdapter.getType(), typeAdapter);
    }

    @Nullable
    public MessageAdapter getMessageAdapter(ControlMessage message) {
        final ControlMessage.OpCode opCode = message.getOpCode();
        final ControlMessage.OpType opType = message.getOpType();

        // HashMap iteration order is unspecified, so if two adapters share an op code and op type,
        // which one is returned is not fixed.
        for (MessageAdapter<?> ta : adapters.values()) {
            if (opCode == ta.getOpCode() && opType == ta.getOpType()) {
                return ta;
            }
        }
        return null;
    }

    @Nullable
    public <T> MessageAdapter<T> getMessageAdapter(Class<?> type) {
        for (Map.Entry<Class<?>, MessageAdapter<?>> entry : adapters.entrySet()) {
            // An adapter registered for a supertype or interface also answers for its subclasses.
            if (entry.getKey().isAssignableFrom(type)) {
                return (MessageAdapter<T>) entry.getValue();
            }
        }
        return null;
    }
}
