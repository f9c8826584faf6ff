/*
 * Holds an unsigned 32-bit value in a long field, which stays 0 until assigned.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

public class WtcUInt32 extends WtcScalar {
    public long value;

    @Override
    protected long longValue() {
        return value;
    }
}
