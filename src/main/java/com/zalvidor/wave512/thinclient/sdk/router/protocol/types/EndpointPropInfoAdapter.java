/*
 * Serializes an EndpointPropInfo as two nested values, the endpoint info followed by its
 * properties. Each part is read or written by whatever adapter the TypeAdapterFactory supplies for
 * its class, so the wire layout depends on those adapters.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Reads and writes a {@link EndpointPropInfo} to a message payload.
 */
public final class EndpointPropInfoAdapter extends TypeAdapter<EndpointPropInfo> {
    @Override
    public EndpointPropInfo readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Fields are read in the same order writeTo emits them. Swapping either side would make
        // one part's bytes be decoded as the other's.
        return EndpointPropInfo.builder()
                .endpointInfo(readType(message, EndpointInfo.class, typeAdapterFactory))
                .properties(readType(message, EndpointProperties.class, typeAdapterFactory))
                .build();
    }

    @Override
    public void writeTo(Message message, EndpointPropInfo endpointPropInfo, TypeAdapterFactory typeAdapterFactory) {
        // The order here must match readFrom: endpoint info first, then properties.
        writeType(message, endpointPropInfo.endpointInfo(), typeAdapterFactory);
        writeType(message, endpointPropInfo.properties(), typeAdapterFactory);
    }
}
