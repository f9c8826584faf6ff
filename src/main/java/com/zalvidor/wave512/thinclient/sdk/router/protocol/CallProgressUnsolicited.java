package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallState;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * The {@link CallProgressUnsolicited} UNSOLICITED message.
 *
 */
@AutoValue
public abstract class CallProgressUnsolicited {

    /**
     * @return the call id
     */
    public abstract int callId();

    /**
     * @return the call state
     */
    public abstract CallState callState();

    /**
     * @return the endpoint info and properties
     */
    public abstract EndpointPropInfo endpointInfoAndProperties();

    /**
     * Gets a builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new AutoValue_CallProgressUnsolicited.Builder();
    }

    /**
     * The {@link CallProgressUnsolicited} builder.
     *
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder callId(int callId);

        public abstract Builder callState(CallState callState);

        public abstract Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties);

        public abstract CallProgressUnsolicited build();
    }
}
