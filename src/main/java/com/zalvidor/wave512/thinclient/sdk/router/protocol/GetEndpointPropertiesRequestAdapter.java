/*
 * Encodes and decodes a GET_ENDPOINT_PROPERTIES request as an EndpointId followed by a list of
 * String property names. The layout matches the channel request, with EndpointId in place of
 * ChannelId. Both methods use the same field order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;

public final class GetEndpointPropertiesRequestAdapter extends MessageAdapter<GetEndpointPropertiesRequest> {
    public GetEndpointPropertiesRequestAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.REQUEST);
    }

    @Override
    public GetEndpointPropertiesRequest readFrom(Message message, TypeAdapterFactory factory) {
        // Left-to-right argument evaluation reads the EndpointId before the property-name list,
        // the order writeTo emits them in.
        return new AutoValue_GetEndpointPropertiesRequest(
                TypeAdapter.readType(message, EndpointId.class, factory),
                TypeAdapter.readList(message, String.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesRequest request, TypeAdapterFactory factory) {
        TypeAdapter.writeType(message, request.endpointId(), factory);
        // The list follows the endpoint id; moving it would break readFrom's sequence.
        TypeAdapter.writeList(message, request.propertyNames(), factory);
    }
}
