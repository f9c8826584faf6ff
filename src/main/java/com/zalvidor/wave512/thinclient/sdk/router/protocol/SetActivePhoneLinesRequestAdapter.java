/*
 * Reads and writes a set-active-phone-lines request for the SET_ACTIVE_PHONE_LINES opcode with the
 * REQUEST op type. The whole payload is one list of strings, and its framing is left to
 * TypeAdapter's list helpers.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final
class SetActivePhoneLinesRequestAdapter extends MessageAdapter<SetActivePhoneLinesRequest>
{
	public
	SetActivePhoneLinesRequestAdapter()
	{
		super( ControlMessage.OpCode.SET_ACTIVE_PHONE_LINES, ControlMessage.OpType.REQUEST );
	}

	@Override
	public
	SetActivePhoneLinesRequest readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// readList and writeList below must agree on how the list length and its elements are
		// framed; an empty list is valid and is how DEACTIVATE_ALL is sent.
		return new AutoValue_SetActivePhoneLinesRequest( TypeAdapter.readList( message, String.class, adapterFactory ) );
	}

	@Override
	public
	void writeTo( Message message, SetActivePhoneLinesRequest request, TypeAdapterFactory adapterFactory )
	{
		TypeAdapter.writeList( message, request.phoneLines(), adapterFactory );
	}
}
