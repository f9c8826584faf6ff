/*
 * Decodes a counted sequence of participants from a memory stream into a list, each entry parsed
 * by WtcpParticipant from the current stream position.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;


import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.ArrayList;

public class WtcpParticipantList
{
	private java.util.ArrayList<WtcpParticipant> participantList = new ArrayList<WtcpParticipant>();
	
	WtcpParticipantList(@NonNull IWtcMemoryStream memStream)
	{
		loadNetworkToHostOrder(memStream);
	}
	
	private void loadNetworkToHostOrder(@NonNull IWtcMemoryStream memStream)
	{
		// The count is a signed 16-bit value; zero or a negative count reads no entries.
		short participantCount = memStream.readInt16();
		for (int i = 0; i < participantCount; i++)
		{
			participantList.add(new WtcpParticipant(memStream));			
		}		
	}
	
	public java.util.ArrayList<WtcpParticipant> getParticipantList()
	{
		return participantList;
	}
	
	@Override
	@NonNull
	public String toString()
	{
		if (participantList.isEmpty())
		{
			return "[Empty]";
		}
		
		StringBuilder sb = new StringBuilder("[");		
		
		// Entries are appended back to back with no separator, for example [[Username=a,
		// ...][Username=b, ...]] for two participants.
		for (WtcpParticipant bit : participantList)
		{
			if (null != bit)
			{
				sb.append(bit);
			}
		}
		final String ret = sb.append("]").toString();
		return ret;
	}

}
