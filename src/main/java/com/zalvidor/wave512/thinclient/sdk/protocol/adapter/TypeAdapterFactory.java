package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import atak.core.NullableAnnotation;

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

    @NullableAnnotation
    <T> TypeAdapter<T> getTypeAdapter(Class<?> type) {
        for (Map.Entry<Class<?>, TypeAdapter<?>> entry : adapters.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return (TypeAdapter<T>) entry.getValue();
            }

        }
        return null;
    }
}
