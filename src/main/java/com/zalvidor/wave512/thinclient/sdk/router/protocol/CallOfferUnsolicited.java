package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.CallType;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointPropInfo;

/**
 * The {@link CallOfferUnsolicited} UNSOLICITED message.
 *
 */
@AutoValue
public abstract class CallOfferUnsolicited {

    /**
     * @return the call type
     */
    public abstract CallType callType();

    /**
     * @return the caller id
     */
    public abstract String callerId();

    /**
     * @return the caller info
     */
    public abstract String callerInfo();

    /**
     * @return the callee
     */
    public abstract String callee();

    /**
     * @return the call id
     */
    public abstract int callId();

    /**
     * callee endpoint information and properties
     *
     * @return the callee endpoint info
     */
    public abstract EndpointPropInfo endpointInfoAndProperties();

    /**
     * Gets a builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new AutoValue_CallOfferUnsolicited.Builder();
    }

    /**
     * The {@link CallOfferUnsolicited} builder.
     *
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder callType(CallType callType);

        public abstract Builder callerId(String callerId);

        public abstract Builder callerInfo(String callerInfo);

        public abstract Builder callee(String callee);

        public abstract Builder callId(int callId);

        public abstract Builder endpointInfoAndProperties(EndpointPropInfo endpointInfoAndProperties);

        public abstract CallOfferUnsolicited build();
    }
}
