/*
 * Reads and writes PTTRequest for opcode PTT with op type REQUEST. The body is a list of channel
 * ids written through the type adapter factory, followed by one emergency-flag byte. writeTo emits
 * the two fields in the same order that readFrom consumes them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

import java.util.List;

@SuppressWarnings({"NullableProblems"})
public final class PTTRequestAdapter extends MessageAdapter<PTTRequest> {

    public PTTRequestAdapter() {
        super(ControlMessage.OpCode.PTT, ControlMessage.OpType.REQUEST);
    }

    @Override
    public PTTRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        List<ChannelId> channels = TypeAdapter.readList(message, ChannelId.class, typeAdapterFactory);
        // The flag byte follows the whole channel list and is kept unchanged.
        byte flag = message.readInt8();

        // The raw byte goes through the package-private emergencyFlag setter, not
        // isEmergency(boolean), so any value read is written back as the same byte on output.
        return PTTRequest.builder()
                .channels(channels)
                .emergencyFlag(flag)
                .build();
    }

    @Override
    public void writeTo(Message message, PTTRequest ptt_request, TypeAdapterFactory typeAdapterFactory) {
        TypeAdapter.writeList(message, ptt_request.channels(), typeAdapterFactory);
        message.writeInt8(ptt_request.emergencyFlag());
    }

}
