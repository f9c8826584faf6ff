package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import java.util.Hashtable;

public class WtcInt32 extends WtcScalar {
    private static final Hashtable<Integer, WtcInt32> cache = new Hashtable<>();

    public int value;

    public WtcInt32(int value) {
        this.value = value;
    }

    /**
     * Returns the cached instance for {@code value} if there is one, otherwise a new one, which is cached
     * when {@code cache} is true.
     */
    public static WtcInt32 valueOf(int value, boolean cache) {
        WtcInt32 result = WtcInt32.cache.get(value);
        if (result == null) {
            result = new WtcInt32(value);
            if (cache) {
                WtcInt32.cache.put(value, result);
            }
        }
        return result;
    }

    @Override
    protected long longValue() {
        return value;
    }
}
