package com.zalvidor.wave512.thinclient.sdk.util;

/** A value that may be null (Rx streams can't carry null itself). */
public class Optional<T> {
    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
