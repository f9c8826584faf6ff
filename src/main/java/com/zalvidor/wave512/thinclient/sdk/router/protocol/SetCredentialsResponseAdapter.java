/*
 * Reads and writes the reply to a set-credentials request, bound to the SET_CREDENTIALS opcode
 * with the RESPONSE op type. The wire layout is a signed 8-bit selected-profile index, then four
 * lists (profiles, channels, phone lines, capabilities), then a string map of configuration
 * entries. readFrom consumes these fields strictly in sequence and writeTo emits them in the same
 * sequence, so the two methods must change together.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelInfo;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;
import java.util.Map;

public final
class SetCredentialsResponseAdapter extends MessageAdapter<SetCredentialsResponse>
{
	public
	SetCredentialsResponseAdapter()
	{
		super( ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.RESPONSE );
	}

	@Override
	public
	SetCredentialsResponse readFrom( Message message, TypeAdapterFactory adapterFactory )
	{
		// Signed byte; -1 stands for no selection, and any other value is an index into the
		// profiles list read next.
		byte selectedProfile = message.readInt8();
		List<ProfileInfo> profiles = TypeAdapter.readList( message, ProfileInfo.class, adapterFactory );
		List<ChannelInfo> channels = TypeAdapter.readList( message, ChannelInfo.class, adapterFactory );
		// Phone lines and capabilities are both string lists, so swapping these two reads would
		// still decode without error but would mix up the fields.
		List<String> phoneLines = TypeAdapter.readList( message, String.class, adapterFactory );
		List<String> capabilities = TypeAdapter.readList( message, String.class, adapterFactory );
		Map<String, String> configurationInfo = TypeAdapter.readMap( message, String.class, String.class, adapterFactory );

		return SetCredentialsResponse.create( selectedProfile, profiles, channels, phoneLines,
				capabilities, configurationInfo );
	}

	@Override
	public
	void writeTo( Message message, SetCredentialsResponse request, TypeAdapterFactory adapterFactory )
	{
		// The write sequence mirrors readFrom field for field; list and map framing come from
		// TypeAdapter's helpers.
		message.writeInt8( request.selectedProfile() );
		TypeAdapter.writeList( message, request.profiles(), adapterFactory );
		TypeAdapter.writeList( message, request.channels(), adapterFactory );
		TypeAdapter.writeList( message, request.phoneLines(), adapterFactory );
		TypeAdapter.writeList( message, request.capabilities(), adapterFactory );
		TypeAdapter.writeMap( message, request.configurationInfo(), adapterFactory );
	}
}
