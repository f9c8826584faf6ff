package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * Legacy error codes: ints numbered as {@link ErrorCode}, -1 for a value it does not know.
 */
public class WtcpErrorCodes {

    public static int getErrorCodeForValue(int value) {
        return ErrorCode.get(value) == ErrorCode.UNKNOWN ? -1 : value;
    }

    public static String toString(int errorCode) {
        return ErrorCode.get(errorCode) + "(" + errorCode + ")";
    }
}
