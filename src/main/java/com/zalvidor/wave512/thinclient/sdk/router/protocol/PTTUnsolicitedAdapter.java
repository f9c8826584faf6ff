/*
 * Encodes and decodes PTTUnsolicited for opcode PTT with op type UNSOLICITED. The body is a single
 * list of channel and error-code pairs, and each element is handled by the adapter the factory
 * provides. The list is used directly both ways, so the map view from PTTResponseBase plays no
 * part in serialization.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelIdErrorCode;

import java.util.List;

@SuppressWarnings({"NullableProblems"})
public final class PTTUnsolicitedAdapter extends MessageAdapter<PTTUnsolicited> {

    public PTTUnsolicitedAdapter() {
        super(ControlMessage.OpCode.PTT, ControlMessage.OpType.UNSOLICITED);
    }

    @Override
    public PTTUnsolicited readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // The decoded list goes straight into the value, so the order of pairs on the wire is
        // kept.
        List<ChannelIdErrorCode> channels = TypeAdapter.readList(message, ChannelIdErrorCode.class, typeAdapterFactory);

        return new AutoValue_PTTUnsolicited(channels);
    }

    @Override
    public void writeTo(Message message, PTTUnsolicited ptt_unsolicited, TypeAdapterFactory typeAdapterFactory) {
        // The stored list is written as it is, which preserves its order and any duplicate channel
        // ids.
        TypeAdapter.writeList(message, ptt_unsolicited.channelsAndAssociatedCodesList(), typeAdapterFactory);
    }

}
