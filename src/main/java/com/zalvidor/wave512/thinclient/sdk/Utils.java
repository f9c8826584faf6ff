package com.zalvidor.wave512.thinclient.sdk;

import javax.annotation.Nullable;

public class Utils {
    /**
     * Returns the reference, throwing a {@link NullPointerException} if it is null.
     */
    public static <T> T requireNonNull(@Nullable final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Floor based modulo
     */
    public static int floorMod(int x, int y) {
        return ((x % y) + y) % y;
    }
}
