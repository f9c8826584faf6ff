/*
 * Holds an error code plus optional detail fields, and converts it to and from a Message. The
 * nested Adapter reads the ErrorCode first. That code's value decides what follows: a ProfileInfo
 * list for INVALID_PROFILE_ID, or a contact string and a hashed device id string for the four
 * authorization codes. Writing emits the code, then each optional field that is non-null, in the
 * order the reader expects them.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.zalvidor.wave512.thinclient.sdk.protocol.ControlMessage;
import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.MessageAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ErrorCode;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo;

import java.util.List;

@AutoValue
public
abstract class SetCredentialsError
{
	public abstract ErrorCode error();
	@Nullable public abstract List<ProfileInfo> profiles();
	@Nullable public abstract String contact();
	@Nullable public abstract String hashedDeviceId();

	public static
	SetCredentialsError create( ErrorCode error, @Nullable List<ProfileInfo> profiles,
			@Nullable String contact, @Nullable String hashedDeviceId )
	{
		return new AutoValue_SetCredentialsError( error, profiles, contact, hashedDeviceId );
	}

	public static
	class Adapter extends MessageAdapter<SetCredentialsError>
	{
		public
		Adapter()
		{
			// Binds this adapter to the SET_CREDENTIALS opcode with the ERROR op type.
			super( ControlMessage.OpCode.SET_CREDENTIALS, ControlMessage.OpType.ERROR );
		}

		@Override
		public
		SetCredentialsError readFrom( Message message, TypeAdapterFactory adapterFactory )
		{
			ErrorCode error = TypeAdapter.readType( message, ErrorCode.class, adapterFactory );
			List<ProfileInfo> profiles = null;
			String contact = null;
			String hashedDeviceId = null;

			// Any other code carries no extra payload, so all three detail fields stay null.
			switch ( error )
			{
				case INVALID_PROFILE_ID:
					profiles = TypeAdapter.readList( message, ProfileInfo.class, adapterFactory );
					break;
				case USER_DEVICE_AUTH_REQ:
				case USER_DEVICE_NOT_AUTH:
				case DEVICE_NOT_AUTH:
				case DEVICE_AUTH_REQ:
					// Contact is read before the hashed device id, matching the order writeTo
					// uses.
					contact = message.readString();
					hashedDeviceId = message.readString();
					break;
			}
			return SetCredentialsError.create( error, profiles, contact, hashedDeviceId );
		}

		@Override
		public
		void writeTo( Message message, SetCredentialsError request, TypeAdapterFactory adapterFactory )
		{
			TypeAdapter.writeType( message, request.error(), adapterFactory );

			List<ProfileInfo> profiles = request.profiles();
			// A null field is skipped rather than written empty, so nothing is emitted for it.
			if ( null != profiles )
			{
				TypeAdapter.writeList( message, profiles, adapterFactory );
			}

			String adminContact = request.contact();
			if( null != adminContact )
			{
				message.writeString( adminContact );
			}

			String hashedDeviceId = request.hashedDeviceId();
			if( null != hashedDeviceId )
			{
				message.writeString( hashedDeviceId );
			}
		}
	}
}
