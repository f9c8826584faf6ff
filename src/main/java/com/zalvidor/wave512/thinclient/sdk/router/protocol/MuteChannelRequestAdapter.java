/*
 * Reads and writes a MuteChannelRequest for the MUTE_CHANNEL opcode with the REQUEST op type. The
 * whole body is the channel id list, handled by TypeAdapter's list helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final class MuteChannelRequestAdapter extends MessageAdapter<MuteChannelRequest> {

    public MuteChannelRequestAdapter() {
        super(ControlMessage.OpCode.MUTE_CHANNEL, ControlMessage.OpType.REQUEST);
    }

    @Override
    public MuteChannelRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // An empty decoded list gives a value equal to unmuteAll(), but it is a new object rather
        // than the shared instance.
        return new AutoValue_MuteChannelRequest(
                TypeAdapter.readList(message, ChannelId.class, typeAdapterFactory));
    }

    @Override
    public void writeTo(Message message, MuteChannelRequest request, TypeAdapterFactory typeAdapterFactory) {
        TypeAdapter.writeList(message, request.channels(), typeAdapterFactory);
    }
}
