/*
 * Holds one conversation participant decoded from a memory stream: three strings read in a fixed
 * order and then exposed through getters and toString.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

public class WtcpParticipant
{
	private String username;
	private String displayName;
	private String phoneNumber;
	
	WtcpParticipant(@NonNull IWtcMemoryStream memStream)
	{
		loadNetworkToHostOrder(memStream);
	}

	private void loadNetworkToHostOrder(@NonNull IWtcMemoryStream memStream)
	{
		// The reads must stay in this order (username, display name, phone number) because each
		// readString consumes the next string in the stream.
		username = memStream.readString();
		displayName = memStream.readString();
		phoneNumber = memStream.readString();		
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	public String getUsername()
	{
		return username;
	}

	@Override
	@NonNull
	public String toString()
	{
		return "[Username=" + username + ", DisplayName=" + displayName + ", PhoneNumber=" + phoneNumber + "]";
	}

}
