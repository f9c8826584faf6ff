/*
 * Holds type adapters keyed by the class from getType(), and a later add for the same class
 * replaces the earlier one. The package-private lookup returns the first entry whose key is the
 * requested class or one of its supertypes, or null if there is none.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class TypeAdapterFactory {
    private final HashMap<Class<?>, TypeAdapter<?>> adapters;

    public TypeAdapterFactory() {
        adapters = new HashMap<>();
    }

    public void add(TypeAdapter<?> typeAdapter) {
        adapters.put(typeAdapter.getType(), typeAdapter);
    }

    @Nullable
    <T> TypeAdapter<T> getTypeAdapter(Class<?> type) {
        for (Map.Entry<Class<?>, TypeAdapter<?>> entry : adapters.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return (TypeAdapter<T>) entry.getValue();
            }

        }
        return null;
    }
}
