/*
 * Immutable value holding the one error code of a MEDIAMSGPRIV response; AutoValue generates the
 * implementing class and its equality.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
abstract public class MediamsgprivResponse {

    abstract public ErrorCode error();

    public static MediamsgprivResponse create(ErrorCode error) {
        return new AutoValue_MediamsgprivResponse(error);
    }
}
