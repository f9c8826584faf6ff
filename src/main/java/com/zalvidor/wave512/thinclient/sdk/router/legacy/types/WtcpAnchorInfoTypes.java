/*
 * Lists the anchor type codes, 1 through 5, that go into an anchor's type field, along with a
 * marker annotation for ints carrying one of these codes.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy.types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface WtcpAnchorInfoTypes {
    public static final int OFFSET = 5;
    public static final int PAGE = 3;
    public static final int PERCENT = 2;
    public static final int ROW_INDEX = 1;
    public static final int START_CHAR = 4;

    /**
     * SOURCE retention means the compiler drops this marker, so it cannot be read through
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnchorInfoType {
    }
}
