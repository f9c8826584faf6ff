/*
 * Reads and writes the success reply to a set-active-phone-lines request, whose payload is one
 * error code. It is bound to the SET_ACTIVE_PHONE_LINES opcode with the RESPONSE op type. The byte
 * layout matches SetActivePhoneLinesErrorAdapter, so a message is routed to this adapter or that
 * one by its op type alone.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;

public final
class SetActivePhoneLinesResponseAdapter extends MessageAdapter<SetActivePhoneLinesResponse>
{
	public
	SetActivePhoneLinesResponseAdapter()
	{
		super( ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.RESPONSE );
	}

	@Override
	public
	SetActivePhoneLinesResponse readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// The ErrorCode adapter is found through adapterFactory, and the code is read with no
		// length prefix.
		return new AutoValue_SetActivePhoneLinesResponse( TypeAdapter.readType( message, ErrorCode.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetActivePhoneLinesResponse response, TypeAdapterFactory adapterFactory )
	{
		TypeAdapter.writeType( message, response.error(), adapterFactory );
	}
}
