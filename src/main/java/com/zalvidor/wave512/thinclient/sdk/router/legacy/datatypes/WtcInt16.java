/*
 * Holds a signed 16-bit wire value. It is either set from an int by truncation or read big-endian
 * from a memory stream, and it compares equal only to another WtcInt16 with the same value.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcInt16 extends WtcScalar {
    public short value;

    public WtcInt16(int value) {
        // Only the low 16 bits are kept, so new WtcInt16(40000) stores -25536.
        this.value = (short) value;
    }

    public WtcInt16(IWtcMemoryStream stream) {
        this.value = stream.readInt16();
    }

    @Override
    protected long longValue() {
        return value;
    }
}
