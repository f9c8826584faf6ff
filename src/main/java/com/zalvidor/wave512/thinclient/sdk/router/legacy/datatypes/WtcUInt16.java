/*
 * Holds an unsigned 16-bit value read big-endian from a memory stream. The value is stored in an
 * int from 0 to 65535, so it never turns negative.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcUInt16 extends WtcScalar {
    public int value;

    public WtcUInt16(IWtcMemoryStream stream) {
        this.value = stream.readUInt16();
    }

    @Override
    protected long longValue() {
        return value;
    }
}
