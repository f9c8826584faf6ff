/*
 * Converts unsolicited GET_ENDPOINT_PROPERTIES messages to and from
 * GetEndpointPropertiesUnsolicited values. The layout is an EndpointId, a list of Integer filter
 * ids, then EndpointProperties, the same as the response adapter. readFrom and writeTo keep that
 * order so each reads what the other wrote.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.EndpointProperties;

public final class GetEndpointPropertiesUnsolicitedAdapter extends MessageAdapter<GetEndpointPropertiesUnsolicited> {
    public GetEndpointPropertiesUnsolicitedAdapter() {
        super(ControlMessage.OpCode.GET_ENDPOINT_PROPERTIES, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public GetEndpointPropertiesUnsolicited readFrom(Message message, TypeAdapterFactory factory) {
        // Calls the generated constructor directly, since the value class offers no create or
        // builder. Arguments are read left to right in wire order.
        return new AutoValue_GetEndpointPropertiesUnsolicited(
                TypeAdapter.readType(message, EndpointId.class, factory),
                TypeAdapter.readList(message, Integer.class, factory),
                TypeAdapter.readType(message, EndpointProperties.class, factory)
        );
    }

    @Override
    public void writeTo(Message message, GetEndpointPropertiesUnsolicited unsolicited, TypeAdapterFactory factory) {
        // The write order of endpoint, filter ids and properties matches readFrom exactly.
        TypeAdapter.writeType(message, unsolicited.endpoint(), factory);
        TypeAdapter.writeList(message, unsolicited.filterIds(), factory);
        TypeAdapter.writeType(message, unsolicited.properties(), factory);
    }
}
