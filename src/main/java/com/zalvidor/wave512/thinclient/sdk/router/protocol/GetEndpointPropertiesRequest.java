/*
 * Immutable AutoValue request for GET_ENDPOINT_PROPERTIES, holding the target EndpointId and the
 * property names asked for.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

import java.util.List;

@AutoValue
public abstract class GetEndpointPropertiesRequest {
    public abstract EndpointId endpointId();

    public abstract List<String> propertyNames();

    /**
     * Both arguments are required; the generated constructor throws NullPointerException on null.
     */
    public static GetEndpointPropertiesRequest create(EndpointId endpointId, List<String> propertyNames) {
        return new AutoValue_GetEndpointPropertiesRequest(endpointId, propertyNames);
    }
}
