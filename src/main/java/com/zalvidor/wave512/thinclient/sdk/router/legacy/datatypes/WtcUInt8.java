/*
 * Holds an unsigned 8-bit value in a short field, which stays 0 until assigned.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

public class WtcUInt8 extends WtcScalar {
    public short value;

    @Override
    protected long longValue() {
        return value;
    }
}
