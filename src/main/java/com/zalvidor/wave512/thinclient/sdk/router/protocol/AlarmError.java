/*
 * Immutable AutoValue type holding the single error code carried by an alarm error message.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class AlarmError {
    public abstract ErrorCode error();
}
