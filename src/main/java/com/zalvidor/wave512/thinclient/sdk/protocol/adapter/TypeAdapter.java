/*
 * Base for per-type serializers that read and write a value on a Message, plus static helpers that
 * encode lists and maps as a 16-bit count followed by their elements. Each helper resolves the
 * element's adapter from the factory and delegates to it, so nested types recurse through readType
 * and writeType with the same factory.
 */
package com.zalvidor.wave512.thinclient.sdk.protocol.adapter;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TypeAdapter<T> {
    public abstract void writeTo(final Message message, final T t, final TypeAdapterFactory factory);

    public abstract T readFrom(final Message message, final TypeAdapterFactory factory);

    /**
     * Reads T from the class's direct generic superclass. For example, class FooAdapter extends
     * TypeAdapter<Foo> gives Foo, while an argument such as List<Foo> is not a Class and throws.
     */
    public final Class getType() {
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
        Type type = parameterizedType.getActualTypeArguments()[0];
        if (type instanceof Class) {
            return (Class) type;
        } else {
            throw new IllegalStateException("Type adapter created for a non-class type");
        }
    }

    public static <T> List<T> readList(final Message message, final Class<T> type, final TypeAdapterFactory factory) {
        short length = message.readInt16();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(readType(message, type, factory));
        }
        return list;
    }

    public static <T> void writeList(final Message message, final List<T> list, final TypeAdapterFactory factory) {
        message.writeInt16((short) list.size());
        for (final T t : list) {
            writeType(message, t, factory);
        }
    }

    public static <K, V> Map<K, V> readMap(final Message message, final Class<K> keyType, final Class<V> valueType, final TypeAdapterFactory factory) {
        short length = message.readInt16();
        Map<K, V> map = new HashMap<>();
        // The count on the wire covers keys plus values, so it is halved here; for example, a
        // stored 6 reads back 3 entries.
        for (int i = 0; i < length / 2; i++) {
            K key = readType(message, keyType, factory);
            V value = readType(message, valueType, factory);
            map.put(key, value);
        }
        return map;
    }

    public static <K, V> void writeMap(final Message message, final Map<K, V> map, final TypeAdapterFactory factory) {
        // Writes twice the entry count, one for each key and each value, to match readMap.
        message.writeInt16((short) (map.size() * 2));
        for (K key : map.keySet()) {
            writeType(message, key, factory);
            writeType(message, map.get(key), factory);
        }
    }

    public static <T> T readType(final Message message, final Class<T> type, final TypeAdapterFactory factory) {
        TypeAdapter adapter = factory.getTypeAdapter(type);
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no TypeAdapter added for " + type);
        }
        return (T) adapter.readFrom(message, factory);
    }

    public static <T> void writeType(final Message message, final T object, final TypeAdapterFactory factory) {
        // The adapter is looked up by the object's runtime class, so a null element throws
        // NullPointerException before the adapter check.
        TypeAdapter adapter = factory.getTypeAdapter(object.getClass());
        if (adapter == null) {
            throw new IllegalArgumentException("Can't read type - no TypeAdapter added for " + object);
        }
        adapter.writeTo(message, object, factory);
    }
}
