/*
 * Immutable AutoValue value for an unsolicited endpoint-properties message. It has no factory
 * method or builder, so it is created only through the generated constructor.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

import java.util.List;

@AutoValue
public abstract class GetEndpointPropertiesUnsolicited {
    /**
     * The accessor is named endpoint rather than endpointId as in the request and response;
     * callers must use this name.
     */
    public abstract EndpointId endpoint();

    public abstract List<Integer> filterIds();

    public abstract EndpointProperties properties();
}
