/*
 * Holds a signed 8-bit value; an int argument keeps only its low byte, so 200 becomes -56.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

public class WtcInt8 extends WtcScalar {
    public byte value;

    public WtcInt8(int value) {
        this.value = (byte) value;
    }

    @Override
    protected long longValue() {
        return value;
    }
}
