/*
 * Reads and writes the error reply to a set-channel-properties request, bound to the
 * SET_CHANNEL_PROPERTIES opcode with the ERROR op type. The payload is a channel id followed by an
 * error code. Each field is handled by the adapter that adapterFactory supplies for its type.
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
class SetChannelPropertiesErrorAdapter extends MessageAdapter<SetChannelPropertiesError>
{
	public
	SetChannelPropertiesErrorAdapter()
	{
		super( ControlMessage.OpCode.SET_CHANNEL_PROPERTIES, ControlMessage.OpType.ERROR );
	}

	@Override
	public
	SetChannelPropertiesError readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// Java evaluates constructor arguments left to right, so the channel id is consumed from
		// the message before the error code; swapping the arguments would misread the stream.
		return new AutoValue_SetChannelPropertiesError(
								TypeAdapter.readType( message, ChannelId.class, adapterFactory ),
								TypeAdapter.readType( message, ErrorCode.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetChannelPropertiesError response, TypeAdapterFactory adapterFactory )
	{
		// The write order matches readFrom: channel first, then error.
		TypeAdapter.writeType( message, response.channel(), adapterFactory );
		TypeAdapter.writeType( message, response.error(), adapterFactory );
	}
}
