/*
 * Immutable GET_ENDPOINT_PROPERTIES response holding an EndpointId, a list of integer filter ids
 * and EndpointProperties. It is assembled through an AutoValue builder.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

@AutoValue
public abstract class GetEndpointPropertiesResponse {
    public abstract EndpointId endpointId();

    public abstract List<Integer> filterIds();

    public abstract EndpointProperties properties();

    public static Builder builder() {
        return new AutoValue_GetEndpointPropertiesResponse.Builder();
    }

    /**
     * None of the three properties is optional, so build throws IllegalStateException if any
     * setter was not called.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder endpointId(EndpointId endpointId);

        public abstract Builder filterIds(List<Integer> filterIds);

        public abstract Builder properties(EndpointProperties properties);

        public abstract GetEndpointPropertiesResponse build();
    }
}
