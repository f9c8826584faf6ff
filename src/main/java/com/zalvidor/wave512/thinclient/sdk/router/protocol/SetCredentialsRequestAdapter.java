/*
 * Reads and writes a set-credentials request, bound to the SET_CREDENTIALS opcode with the REQUEST
 * op type. The four fields are plain strings in a fixed wire order.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

public final
class SetCredentialsRequestAdapter extends MessageAdapter<SetCredentialsRequest>
{
	public
	SetCredentialsRequestAdapter()
	{
		super( ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.REQUEST );
	}

	@Override
	public
	SetCredentialsRequest readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// The wire order is username, password, license, profile, which differs from the field
		// order in SetCredentialsRequest. The builder setters are called in wire order because
		// each readString consumes the next string in the message.
		return SetCredentialsRequest.builder()
				.username( message.readString() )
				.password( message.readString() )
				.license( message.readString() )
				.profile( message.readString() )
				.build();
	}

	@Override
	public
	void writeTo( Message message, SetCredentialsRequest request, TypeAdapterFactory adapterFactory )
	{
		// Must keep the same order as readFrom; reordering these writes would make a reader assign
		// values to the wrong fields.
		message.writeString( request.username() );
		message.writeString( request.password() );
		message.writeString( request.license() );
		message.writeString( request.profile() );
	}
}
