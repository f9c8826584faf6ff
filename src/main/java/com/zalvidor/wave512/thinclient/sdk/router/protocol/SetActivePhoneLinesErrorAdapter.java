/*
 * Reads and writes the error reply to a set-active-phone-lines request, whose payload is a single
 * error code. It is bound to the SET_ACTIVE_PHONE_LINES opcode with the ERROR op type. The
 * response adapter for the same opcode uses an identical byte layout, so only the op type tells
 * the two apart.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final
class SetActivePhoneLinesErrorAdapter extends MessageAdapter<SetActivePhoneLinesError>
{
	public
	SetActivePhoneLinesErrorAdapter()
	{
		super( ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.ERROR );
	}

	@Override
	public
	SetActivePhoneLinesError readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// The ErrorCode adapter is found through adapterFactory, and the field is read directly
		// with no length prefix.
		return new AutoValue_SetActivePhoneLinesError( TypeAdapter.readType( message, ErrorCode.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetActivePhoneLinesError response, TypeAdapterFactory adapterFactory )
	{
		TypeAdapter.writeType( message, response.error(), adapterFactory );
	}
}
