/*
 * Holds the per-channel result of a mute request as a map from channel id to error code, and nests
 * its own adapter for MUTE_CHANNEL responses. On the wire the map is a 16-bit entry count followed
 * by each channel id and its error code in turn. readFrom rebuilds a HashMap sized to that count,
 * and writeTo emits the entries in the map's own iteration order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

import java.util.HashMap;
import java.util.Map;

@AutoValue
abstract public class MuteChannelResponse {

    abstract public Map<ChannelId, ErrorCode> channelsAndAssociatedCodes();

    public static MuteChannelResponse create(Map<ChannelId, ErrorCode> channelsAndCodes) {
        return new AutoValue_MuteChannelResponse(channelsAndCodes);
    }

    public static class Adapter extends MessageAdapter<MuteChannelResponse> {

        public Adapter() {
            super(ControlMessage.OpCode.MUTE_CHANNEL, ControlMessage.OpType.RESPONSE);
        }

        @Override
        public MuteChannelResponse readFrom(Message message, TypeAdapterFactory typeAdapterFactory) {
            int size = message.readInt16();
            Map<ChannelId, ErrorCode> channelsAndAssociatedCodes = new HashMap<>(size);
            // Each entry is read key first, then value. A repeated channel id overwrites the
            // earlier code, so the map can end up with fewer entries than the count; for example a
            // count of 3 with ids 7, 7 and 9 yields two entries.
            for (int i = 0; i < size; ++i) {
                channelsAndAssociatedCodes.put(
                        TypeAdapter.readType(message, ChannelId.class, typeAdapterFactory),
                        TypeAdapter.readType(message, ErrorCode.class, typeAdapterFactory)
                );
            }
            return new AutoValue_MuteChannelResponse(channelsAndAssociatedCodes);
        }

        @Override
        public void writeTo(Message message, MuteChannelResponse response, TypeAdapterFactory typeAdapterFactory) {
            // The size is cast to short so that writer and reader agree on a 16-bit count.
            // readFrom does not rely on the order in which entries follow.
            message.writeInt16((short) response.channelsAndAssociatedCodes().size());
            for (Map.Entry<ChannelId, ErrorCode> entry : response.channelsAndAssociatedCodes().entrySet()) {
                TypeAdapter.writeType(message, entry.getKey(), typeAdapterFactory);
                TypeAdapter.writeType(message, entry.getValue(), typeAdapterFactory);
            }
        }
    }
}
