/*
 * Reads and writes SetActiveChannelsRequest for opcode SET_ACTIVE_CHANNELS with op type REQUEST.
 * The whole body is one list of channel ids, and the type adapter factory handles each element.
 * readFrom and writeTo are symmetric around that list.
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
public final class SetActiveChannelsRequestAdapter extends MessageAdapter<SetActiveChannelsRequest> {

    public SetActiveChannelsRequestAdapter() {
        super(ControlMessage.OpCode.SET_ACTIVE_CHANNELS, ControlMessage.OpType.REQUEST);
    }

    @Override
    public SetActiveChannelsRequest readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
        // Each element is decoded by the adapter the factory supplies for ChannelId.class.
        List<ChannelId> channels = TypeAdapter.readList(message, ChannelId.class, typeAdapterFactory);

        return new AutoValue_SetActiveChannelsRequest(channels);
    }

    @Override
    public void writeTo(Message message, SetActiveChannelsRequest set_active_channels_request, TypeAdapterFactory typeAdapterFactory) {
        TypeAdapter.writeList(message, set_active_channels_request.channels(), typeAdapterFactory);
    }

}
