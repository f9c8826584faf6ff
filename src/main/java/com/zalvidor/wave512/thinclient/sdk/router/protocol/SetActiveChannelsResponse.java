/*
 * Reads and writes the reply to a set-active-channels control request. The reply maps each channel
 * to the error code reported for it. The nested adapter is bound to the SET_ACTIVE_CHANNELS opcode
 * with the RESPONSE op type. On the wire the payload is a 16-bit entry count followed by that many
 * channel/error pairs, and readFrom and writeTo must stay in step on this layout.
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
public
abstract class SetActiveChannelsResponse
{
	public abstract Map<ChannelId, ErrorCode> channelsAndAssociatedCodes();

	public static
	SetActiveChannelsResponse create( Map<ChannelId, ErrorCode> channelsAndAssociatedCodes )
	{
		return new AutoValue_SetActiveChannelsResponse( channelsAndAssociatedCodes );
	}

	public static
	class Adapter extends MessageAdapter<SetActiveChannelsResponse>
	{
		public
		Adapter()
		{
			super( ControlMessage.OpCode.SET_ACTIVE_CHANNELS, ControlMessage.OpType.RESPONSE );
		}

		@Override
		public
		SetActiveChannelsResponse readFrom( Message message, TypeAdapterFactory adapterFactory )
		{
			// A negative count makes the HashMap constructor throw IllegalArgumentException, while
			// zero yields an empty map.
			short count = message.readInt16();

			Map<ChannelId, ErrorCode> channelsAndAssociatedCodes = new HashMap<>( count );
			for ( int i = 0; i < count; i++ )
			{
				ChannelId channel = TypeAdapter.readType( message, ChannelId.class, adapterFactory );
				ErrorCode error = TypeAdapter.readType( message, ErrorCode.class, adapterFactory );
				// A channel that appears twice overwrites its earlier entry, so the map can hold
				// fewer than count entries.
				channelsAndAssociatedCodes.put( channel, error );
			}
			return create( channelsAndAssociatedCodes );
		}

		@Override
		public
		void writeTo( Message message, SetActiveChannelsResponse request,
				TypeAdapterFactory adapterFactory )
		{
			// The size is cast to 16 bits, so at most 32767 entries fit; a map of 40000 entries
			// would be written as -25536.
			message.writeInt16( (short) request.channelsAndAssociatedCodes().size() );
			for ( Map.Entry<ChannelId, ErrorCode> entry : request.channelsAndAssociatedCodes()
					.entrySet() )
			{
				TypeAdapter.writeType( message, entry.getKey(), adapterFactory );
				TypeAdapter.writeType( message, entry.getValue(), adapterFactory );

			}
		}
	}
}
