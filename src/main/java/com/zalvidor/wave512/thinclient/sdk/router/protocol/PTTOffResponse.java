/*
 * Immutable result pairing a call id with an error code; it declares no factory method.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
abstract public class PTTOffResponse {

    abstract public int callId();

    abstract public ErrorCode error();
}
