/*
 * Immutable value pairing an endpoint's identifying info with its optional property set, created
 * only through the builder; build() fails if endpointInfo was never set, while properties may stay
 * null.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EndpointPropInfo {
    public static Builder builder() {
        return new AutoValue_EndpointPropInfo.Builder();
    }

    public abstract EndpointInfo endpointInfo();
    @Nullable
    public abstract EndpointProperties properties();

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder endpointInfo(EndpointInfo endpointInfo);
        public abstract Builder properties(EndpointProperties properties);
        public abstract EndpointPropInfo build();
    }

}
