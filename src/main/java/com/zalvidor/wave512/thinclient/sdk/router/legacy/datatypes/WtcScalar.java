package com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes;

/**
 * A boxed wire scalar. Two scalars are equal if they are of the same class and hold the same value.
 */
public abstract class WtcScalar {
    protected abstract long longValue();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((WtcScalar) o).longValue() == longValue();
    }

    @Override
    public int hashCode() {
        return (int) (longValue() ^ (longValue() >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(longValue());
    }
}
