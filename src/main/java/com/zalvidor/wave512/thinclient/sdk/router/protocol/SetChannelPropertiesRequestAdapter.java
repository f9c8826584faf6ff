/*
 * Reads and writes a set-channel-properties request, bound to the SET_CHANNEL_PROPERTIES opcode
 * with the REQUEST op type. The payload is the channel id followed by a string-to-string map of
 * property names and values.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public final
class SetChannelPropertiesRequestAdapter extends MessageAdapter<SetChannelPropertiesRequest>
{
	public
	SetChannelPropertiesRequestAdapter()
	{
		super( ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.REQUEST );
	}

	@Override
	public
	SetChannelPropertiesRequest readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// Arguments are evaluated left to right, so the channel id is read before the map,
		// matching the order used by writeTo.
		return new AutoValue_SetChannelPropertiesRequest(
								TypeAdapter.readType( message, ChannelId.class, adapterFactory ),
								TypeAdapter.readMap( message, String.class, String.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetChannelPropertiesRequest request, TypeAdapterFactory adapterFactory )
	{
		// Channel first, then the map, in the order readFrom expects. The map framing comes from
		// TypeAdapter.writeMap and must match readMap.
		TypeAdapter.writeType( message, request.channel(), adapterFactory );
		TypeAdapter.writeMap( message, request.propertyNamesAndValues(), adapterFactory );
	}
}
