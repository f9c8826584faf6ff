package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

/**
 * The {@link CallMakeResponse} RESPONSE message.
 *
 */
@AutoValue
public abstract class CallMakeResponse {

    /**
     * @return the destination
     */
    public abstract String destination();

    /**
     * @return the call id
     */
    public abstract int callId();

    /**
     * @return the error code
     */
    public abstract ErrorCode error();

    /**
     * Gets a builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new AutoValue_CallMakeResponse.Builder();
    }

    /**
     * The {@link CallMakeResponse} builder.
     *
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder destination(String destination);

        public abstract Builder callId(int callId);

        public abstract Builder error(ErrorCode error);

        public abstract CallMakeResponse build();
    }
}
