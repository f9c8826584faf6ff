/*
 * Converts GET_ENDPOINT_PROPERTIES responses to and from a Message in three fields: an EndpointId,
 * a list of Integer filter ids, then EndpointProperties. readFrom fills the builder as it reads.
 * writeTo walks the accessors in the same order, and each field type is resolved through the
 * factory.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

public final class GetEndpointPropertiesResponseAdapter extends MessageAdapter<GetEndpointPropertiesResponse> {
    public GetEndpointPropertiesResponseAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.RESPONSE);
    }

    @Override
    public GetEndpointPropertiesResponse readFrom(Message message, TypeAdapterFactory factory) {
        // The builder does not care about setter order, but the message does. The chain evaluates
        // in sequence, reading the id, then the filter list, then the properties, which is the
        // order writeTo emits.
        return GetEndpointPropertiesResponse.builder()
                .endpointId(TypeAdapter.readType(message, EndpointId.class, factory))
                .filterIds(TypeAdapter.readList(message, Integer.class, factory))
                .properties(TypeAdapter.readType(message, EndpointProperties.class, factory))
                .build();
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesResponse response, TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, response.endpointId(), factory);
        // The filter id list sits between the id and the properties, so its length must be known
        // to the reader before the properties start.
        TypeAdapter.writeList(message, response.filterIds(), factory);
        TypeAdapter.writeType(message, response.properties(), factory);
    }
}
