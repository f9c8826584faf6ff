/*
 * Immutable value carrying the one error code returned when opening a session fails, built through
 * create().
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
abstract public class OpenSessionError {

    abstract public ErrorCode error();

    public static OpenSessionError create(ErrorCode errorCode) {
        return new AutoValue_OpenSessionError(errorCode);
    }
}
