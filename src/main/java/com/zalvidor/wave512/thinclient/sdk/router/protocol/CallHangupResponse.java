/*
 * Holds the call id and error code of a hang-up response. Instances are made by calling builder(),
 * setting both values on the returned Builder and then calling build().
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

@AutoValue
public abstract class CallHangupResponse {

    public static Builder builder() {
        return new AutoValue_CallHangupResponse.Builder();
    }

    public abstract int callId();

    public abstract ErrorCode error();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder error(ErrorCode code);

        public abstract Builder callId(int callId);

        public abstract CallHangupResponse build();
    }
}
