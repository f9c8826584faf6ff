/*
 * Holds two final fields set at construction; without equals of its own, pairs compare by
 * identity.
 */
package com.zalvidor.wave512.thinclient.sdk.util;

/** Two values. */
public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
