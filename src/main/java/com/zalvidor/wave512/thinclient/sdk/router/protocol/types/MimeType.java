/*
 * Maps MIME type strings carried as message strings onto a fixed set of enum constants, with a
 * nested Adapter that reads and writes the full string form.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public enum MimeType {
    UNKNOWN("application/unknown"),
    TEXT("text/plain; charset=utf8"),
    JPEG("image/jpeg")
    ;

    private final String value;

    MimeType(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so any other spelling or parameter, such as a
     * different charset, yields UNKNOWN; a null argument throws NullPointerException because
     * equals is called on it.
     */
    public static MimeType get(String value) {
        for (MimeType e : MimeType.values()) {
            if (value.equals(e.value)) {
                return e;
            }
        }

        return UNKNOWN;
    }

    public static class Adapter extends TypeAdapter<MimeType> {
        @Override
        public MimeType readFrom(Message message, TypeAdapterFactory adapters) {
            return MimeType.get(message.readString());
        }

        @Override
        public void writeTo(Message message, MimeType value, TypeAdapterFactory adapters) {
            message.writeString(value.getValue());
        }
    }
}
