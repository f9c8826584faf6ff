/*
 * Stores a list of strings and converts it to and from a memory stream as a 16-bit count followed
 * by that many strings. It also offers a lookup that treats the entry after a matching one as its
 * value.
 */
package com.zalvidor.wave512.thinclient.protocol.types;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpReceivable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

import java.util.Enumeration;

public class WtcpStringList extends WtcpList implements IWtcpSendable, IWtcpReceivable
{	
    public WtcpStringList()
    {
        super(String.class);
    }

	public WtcpStringList(IWtcMemoryStream memStream)
	{	
        this();
		try
		{
			loadNetworkToHostOrder(memStream);
		} catch (java.lang.IllegalArgumentException e)
		{
            // Keep whatever elements were read before the failure
		}
	}

	public WtcpStringList(String[] elements)
	{
        super(String.class, elements);
	}
	
	@Override
	public void dumpHostToNetworkOrder(IWtcMemoryStream memStream)
	{
		// The size is cast to short, so only its low 16 bits are written; loading reads the same
		// count before the strings.
		memStream.writeInt16((short) this.size());
		
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			String value = (String) e.nextElement();
			memStream.writeString(value);
		}
	}

	// Returns the element following the first element matching the given name
	public String getValue(String name)
	{
		// Every element is tried as a key, not just even positions; for [a, b, c], getValue("B")
		// returns c, and a match on the last element returns null since nothing follows it.
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			if (e.hasMoreElements())
			{
				if (key.equalsIgnoreCase(name))
				{
					String value = (String) e.nextElement();
					return value;
				}
			}
		}

		return null;
	}
	
	@Override
	public void loadNetworkToHostOrder(IWtcMemoryStream memStream)
	{
		// Each read string is trimmed before it is added, so leading and trailing whitespace is
		// lost on a round trip.
		short count = memStream.readInt16();
		for (int i = 0; i < count; ++i)
			addElement(memStream.readString().trim());
	}

	@Override
	@NonNull
	public String toString()
	{
		Enumeration stringEnum = elements();
		StringBuilder strb = new StringBuilder();
		
		strb.append('[');
		for (; stringEnum.hasMoreElements();)
		{
			String elem = (String) stringEnum.nextElement();
			strb.append('"');
			strb.append(elem);
			strb.append('"');
						
			if (stringEnum.hasMoreElements())
			{
				strb.append(',');
			}
		}
		strb.append(']');
				
		return strb.toString();
	}
}
