package com.zalvidor.wave512.thinclient.sdk.util;

/** Two values. */
public class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
