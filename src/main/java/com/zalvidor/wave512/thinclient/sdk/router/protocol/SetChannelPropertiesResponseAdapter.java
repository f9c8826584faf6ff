/*
 * Reads and writes the reply to a set-channel-properties request, bound to the
 * SET_CHANNEL_PROPERTIES opcode with the RESPONSE op type. The payload is a channel id followed by
 * an error code, the same layout as SetChannelPropertiesErrorAdapter. Only the op type separates
 * the two.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final
class SetChannelPropertiesResponseAdapter extends MessageAdapter<SetChannelPropertiesResponse>
{
	public
	SetChannelPropertiesResponseAdapter()
	{
		super( ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.RESPONSE );
	}

	@Override
	public
	SetChannelPropertiesResponse readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// Argument evaluation runs left to right, so the channel id is consumed before the error
		// code.
		return new AutoValue_SetChannelPropertiesResponse(
								TypeAdapter.readType( message, ChannelId.class, adapterFactory ),
								TypeAdapter.readType( message, ErrorCode.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetChannelPropertiesResponse response, TypeAdapterFactory adapterFactory )
	{
		// The write order mirrors readFrom.
		TypeAdapter.writeType( message, response.channel(), adapterFactory );
		TypeAdapter.writeType( message, response.error(), adapterFactory );
	}
}
